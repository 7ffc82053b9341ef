/*
 * Builds the modifiers applied to outgoing API requests: each call returns a new one-element
 * array.
 */
package com.prinorix.network.request.modifier;

public final class RequestModifierFactory {

    private RequestModifierFactory() {
    }

    public static RequestModifier[] createKnownRequestModifiers() {
        return new RequestModifier[]{new CountryRequestModifier()};
    }
}
