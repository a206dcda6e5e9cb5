/*
 * Serializable song record, passed between screens as the "song" extra; notes holds
 * comma-separated codes such as "C1q,D1q,-Z".
 */
package com.galsatia.notes_maps.data.model;

import java.io.Serializable;

public class Song implements Serializable {
    public int id;
    public String name;
    public String compas;
    public String notes;
    public String level;
    public String free;
    public int methodology_id;
    public String created_at;
    public String updated_at;
}
