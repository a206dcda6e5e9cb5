package com.galsatia.notes_maps;

/*
 * Direccion del backend. La propiedad del sistema notes.api.url la cambia (arranque y pruebas).
 * */
public class Api {

    public static final String URL_BACKEND = "https://notes-backend.example/api/";

    /**
     * The base and ruta are joined with no separator, so the base must end with a slash.
     */
    public static String url(String ruta) {
        return System.getProperty("notes.api.url", URL_BACKEND) + ruta;
    }
}
