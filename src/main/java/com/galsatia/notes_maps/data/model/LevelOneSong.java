/*
 * Plain holder pairing a Boolean flag with a note and index.
 */
package com.galsatia.notes_maps.data.model;

public class LevelOneSong {
    public Boolean indicador;
    public String note;
    public String index;
}
