/*
 * Serializable group reference carried inside a User, holding only its id.
 */
package com.galsatia.notes_maps.data.model;

import java.io.Serializable;

public class Group implements Serializable {
    public int id;
}
