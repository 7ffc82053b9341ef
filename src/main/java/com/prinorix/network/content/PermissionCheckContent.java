package com.prinorix.network.content;

import com.prinorix.manager.configuration.forms.RowInForm;

import java.util.List;

/**
 * The server's answer for a form: the token that permits one submission of the form and,
 * optionally, rows that replace the configured ones.
 */
public class PermissionCheckContent {
    private FormPermission form;

    public FormPermission getForm() {
        return form;
    }

    public static class FormPermission {
        private String token;
        private List<RowInForm> rows;

        public String getToken() {
            return token;
        }

        public List<RowInForm> getRows() {
            return rows;
        }
    }
}
