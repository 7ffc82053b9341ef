package com.prinorix.entity;

import java.io.Serializable;

/**
 * An origin country of a video (JSON object in "originCountry"); no member is read yet.
 */
public class CountryItem implements Serializable {
}
