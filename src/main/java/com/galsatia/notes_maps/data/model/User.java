/*
 * Serializable signed-in user, passed as the "user" extra, with its groups' ids.
 */
package com.galsatia.notes_maps.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {
    public int id;
    public String email;
    public int company_id;
    public ArrayList<Group> groups;
}
