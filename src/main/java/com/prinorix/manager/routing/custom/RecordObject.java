package com.prinorix.manager.routing.custom;

import java.io.Serializable;

/**
 * A route to the recording (rendition) screen; it travels to RenditionActivity in an Intent.
 */
public class RecordObject implements Serializable {
}
