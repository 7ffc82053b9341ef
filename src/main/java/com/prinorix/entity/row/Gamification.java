package com.prinorix.entity.row;

import java.io.Serializable;

/**
 * Gamification settings of a row; Row keeps one but nothing sets or reads its members yet.
 */
public class Gamification implements Serializable {
}
