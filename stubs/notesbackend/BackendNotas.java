/*
 * Stand-in for the app's backend (https://notes-backend.example/api/), which can't be had here.
 * It serves the backend contract of the app on a loopback port: api_free_songs, api_songs,
 * api_login and api_scores, with the songs and users of datos.txt beside this file; scores are
 * kept in memory. Start: java stubs/notesbackend/BackendNotas.java [port] [data file]
 */
package notesbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendNotas {

    public static final Path DATOS = Paths.get("stubs", "notesbackend", "datos.txt");

    private final List<String[]> canciones = new ArrayList<>();
    private final List<String[]> usuarios = new ArrayList<>();
    /** Scores received through api_scores, in arrival order. */
    public final List<Map<String, String>> puntajes = new ArrayList<>();
    private final HttpServer servidor;

    public BackendNotas(int puerto, Path datos) throws IOException {
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            String[] campos = linea.split("\\|", -1);
            (campos[0].equals("song") ? canciones : usuarios).add(campos);
        }
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/api/", this::atender);
        servidor.start();
    }

    public String url() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/api/";
    }

    public void detener() {
        servidor.stop(0);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> parametros = parametros(intercambio.getRequestURI().getRawQuery());
        boolean post = intercambio.getRequestMethod().equals("POST");
        int codigo = 200;
        String respuesta;
        if (ruta.equals("api_free_songs") && !post) {
            respuesta = respuesta("ok", "Canciones gratis", listaCanciones(6, "1"));
        } else if (ruta.equals("api_songs") && post) {
            respuesta = respuesta("ok", "Canciones del grupo", listaCanciones(8, parametros.get("id")));
        } else if (ruta.equals("api_login") && post) {
            String[] usuario = buscarUsuario(parametros.get("email"), parametros.get("password"));
            if (usuario == null) {
                codigo = 401;
                respuesta = respuesta("error", "Correo o contraseña incorrectos", "null");
            } else {
                respuesta = respuesta("ok", "Bienvenido", "{\"id\":" + usuario[1] + ",\"email\":" + texto(usuario[2])
                        + ",\"company_id\":" + usuario[4] + ",\"groups\":[{\"id\":" + usuario[5] + "}]}");
            }
        } else if (ruta.equals("api_scores") && post) {
            Map<String, String> puntaje = new LinkedHashMap<>();
            for (String campo : new String[]{"user_id", "song_id", "note", "group_id", "fails", "extras", "tempo"}) {
                puntaje.put(campo, parametros.get(campo));
            }
            StringBuilder registro = new StringBuilder();
            synchronized (puntajes) {
                puntajes.add(puntaje);
                registro.append("{\"id\":").append(puntajes.size());
            }
            puntaje.forEach((campo, valor) -> registro.append(",\"").append(campo).append("\":").append(texto(valor)));
            respuesta = respuesta("ok", "Puntaje guardado", registro.append("}").toString());
        } else {
            codigo = 404;
            respuesta = respuesta("error", "No existe " + intercambio.getRequestMethod() + " " + ruta, "null");
        }
        byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private String listaCanciones(int columna, String valor) {
        StringBuilder lista = new StringBuilder("[");
        for (String[] c : canciones) {
            if (!c[columna].equals(valor)) continue;
            if (lista.length() > 1) lista.append(',');
            lista.append("{\"id\":").append(c[1]).append(",\"name\":").append(texto(c[2]))
                    .append(",\"compas\":").append(texto(c[3])).append(",\"notes\":").append(texto(c[4]))
                    .append(",\"level\":").append(texto(c[5])).append(",\"free\":").append(texto(c[6]))
                    .append(",\"methodology_id\":").append(c[7]).append(",\"created_at\":").append(texto(c[9]))
                    .append(",\"updated_at\":").append(texto(c[10])).append('}');
        }
        return lista.append(']').toString();
    }

    private String[] buscarUsuario(String email, String password) {
        for (String[] u : usuarios) {
            if (u[2].equals(email) && u[3].equals(password)) return u;
        }
        return null;
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> parametros = new LinkedHashMap<>();
        if (consulta == null) return parametros;
        for (String par : consulta.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0) continue;
            parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
        }
        return parametros;
    }

    private static String respuesta(String status, String message, String data) {
        return "{\"status\":" + texto(status) + ",\"message\":" + texto(message) + ",\"data\":" + data + "}";
    }

    private static String texto(String valor) {
        if (valor == null) return "null";
        return "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path datos = args.length > 1 ? Paths.get(args[1]) : DATOS;
        System.out.println("Backend de notas en " + new BackendNotas(puerto, datos).url());
    }
}
