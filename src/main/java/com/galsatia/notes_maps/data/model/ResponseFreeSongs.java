/*
 * Shape of a songs reply: status, message and a Song list.
 */
package com.galsatia.notes_maps.data.model;

import java.util.ArrayList;

public class ResponseFreeSongs {
    public String status;
    public String message;
    public ArrayList<Song> data;
}
