package com.prinorix.entity;

import java.io.Serializable;

/**
 * One encoding of a video (JSON object in "renditions"); no member is read yet.
 */
public class Rendition implements Serializable {
}
