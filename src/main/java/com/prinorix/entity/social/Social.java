package com.prinorix.entity.social;

import java.io.Serializable;

/**
 * Social state of a post (counters, likes); nothing reads a member yet.
 */
public class Social implements Serializable {
}
