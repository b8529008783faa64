/*
 * Servidor de prueba (stub) de Taxi al Minuto: reemplaza en memoria los servicios web PHP de la app, para
 * pruebas e intentos. Solo usa clases del JDK (com.sun.net.httpserver). No es el servidor real.
 *
 * Datos iniciales: stubs/server/datos.txt (relativo al directorio de trabajo) o el segundo argumento; las
 * fotos de los conductores se sirven desde la carpeta "fotos" al lado de ese archivo.
 * Uso, desde la raíz del proyecto:  java stubs/server/StubServer.java [puerto] [datos.txt]
 * La app llega a él por el proxy de la JVM (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=puerto); se atiende
 * según el último segmento de la ruta, sin mirar el host (api.example, taxis.example, reservas.example).
 * HTTPS: el puerto siguiente atiende el CONNECT del proxy (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=puerto+1)
 * y lo une a un servidor TLS con un certificado propio para esos hosts; keytool lo crea la primera vez en
 * target/stubserver.p12 y la app debe confiar en él (-Djavax.net.ssl.trustStore=target/stubserver.p12
 * -Djavax.net.ssl.trustStorePassword=stubserver). configurarJvm() pone todo eso en el proceso que lo llama.
 * Las pruebas lo arrancan en el mismo proceso con iniciar(0), getPuerto() y detener().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final String RUTA_DATOS = "stubs/server/datos.txt";
    public static final String ALMACEN_TLS = "target/stubserver.p12", CLAVE_TLS = "stubserver";

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String datos = args.length > 1 ? args[1] : RUTA_DATOS;
        StubServer servidor = iniciar(puerto, datos);
        System.out.println("StubServer escuchando en http://127.0.0.1:" + servidor.getPuerto()
                + ", proxy HTTPS en el puerto " + servidor.getPuertoHttps() + " (datos: " + datos + ")");
    }

    /** Arranca el servidor con los datos de stubs/server/datos.txt; puerto 0 = uno libre. */
    public static StubServer iniciar(int puerto) throws IOException {
        return iniciar(puerto, RUTA_DATOS);
    }

    public static StubServer iniciar(int puerto, String rutaDatos) throws IOException {
        StubServer s = new StubServer();
        Path datos = Paths.get(rutaDatos).toAbsolutePath();
        s.cargar(datos);
        s.carpetaFotos = datos.getParent().resolve("fotos");
        s.ejecutor = Executors.newCachedThreadPool();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        s.http.createContext("/", s::atender);
        s.http.setExecutor(s.ejecutor);
        s.http.start();
        s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
        s.https.createContext("/", s::atender);
        s.https.setExecutor(s.ejecutor);
        s.https.start();
        s.tunel = new ServerSocket(puerto == 0 ? 0 : puerto + 1, 50, InetAddress.getLoopbackAddress());
        s.ejecutor.execute(s::aceptarTuneles);
        return s;
    }

    public int getPuerto() {
        return http.getAddress().getPort();
    }

    /** Puerto del proxy HTTPS (CONNECT). */
    public int getPuertoHttps() {
        return tunel.getLocalPort();
    }

    public void detener() throws IOException {
        tunel.close();
        http.stop(0);
        https.stop(0);
        ejecutor.shutdown();
    }

    /** Apunta los proxies HTTP y HTTPS de esta JVM a este servidor y hace confiar en su certificado. */
    public void configurarJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPuerto()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPuertoHttps()));
        System.setProperty("javax.net.ssl.trustStore", Paths.get(ALMACEN_TLS).toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", CLAVE_TLS);
    }

    /** Contexto TLS con el certificado de ALMACEN_TLS, que keytool crea si no existe. */
    private static SSLContext contextoTls() throws IOException {
        Path almacen = Paths.get(ALMACEN_TLS).toAbsolutePath();
        try {
            if (!Files.exists(almacen)) {
                Files.createDirectories(almacen.getParent());
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", almacen.toString(), "-storetype", "PKCS12", "-storepass", CLAVE_TLS,
                        "-alias", "stubserver", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.example",
                        "-ext", "SAN=dns:api.example,dns:taxis.example,dns:reservas.example").inheritIO().start();
                if (keytool.waitFor() != 0) throw new IOException("keytool no pudo crear " + almacen);
            }
            KeyStore claves = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(almacen)) {
                claves.load(in, CLAVE_TLS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(claves, CLAVE_TLS.toCharArray());
            SSLContext contexto = SSLContext.getInstance("TLS");
            contexto.init(kmf.getKeyManagers(), null, null);
            return contexto;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Proxy HTTPS: a cada CONNECT responde 200 y une la conexión con el servidor TLS, sin mirar el host. */
    private void aceptarTuneles() {
        while (!tunel.isClosed()) {
            try {
                Socket cliente = tunel.accept();
                ejecutor.execute(() -> unir(cliente));
            } catch (IOException e) {
                // cerrado por detener()
            }
        }
    }

    private void unir(Socket cliente) {
        try (cliente; Socket destino = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream entrada = cliente.getInputStream();
            // The request line is never parsed, so even a request that is not a CONNECT gets the
            // 200 reply and the tunnel, where an HTTP proxy treats only CONNECT this way.
            for (int ultimos = 0; ultimos != 0x0d0a0d0a; ) { // cabecera del CONNECT hasta la línea vacía
                int b = entrada.read();
                if (b < 0) return;
                ultimos = (ultimos << 8) | b;
            }
            cliente.getOutputStream().write(texto("HTTP/1.1 200 Connection established\r\n\r\n"));
            ejecutor.execute(() -> {
                try {
                    entrada.transferTo(destino.getOutputStream());
                    destino.shutdownOutput();
                } catch (IOException e) {
                    // una de las dos conexiones se cerró
                }
            });
            destino.getInputStream().transferTo(cliente.getOutputStream());
        } catch (IOException e) {
            // una de las dos conexiones se cerró
        }
    }

    // ---------------------------------------------------------------- estado en memoria

    static class Cliente {
        String id, nombres, apellidos, correo, celular, usuario, clave, tarifaValor, tarifaOperacion;
        boolean empresarial;
    }

    static class Lugar { String id, descripcion, mod, estado; }

    static class Tarifa { String id, origen, destino, monto, mod, estado; }

    static class Conductor {
        String id, nombre, marca, modelo, placa, color, servicio, foto, celular;
        double latitud, longitud, sumaCalificaciones;
        int cantidadCalificaciones;
        String idServicioActual; // null = libre
    }

    static class Servicio {
        String id, estado;
        Map<String, String> datos;
        Conductor conductor;
    }

    static class Reserva {
        String id, idCliente;
        Map<String, String> datos;
    }

    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunel;
    private ExecutorService ejecutor;
    private Path carpetaFotos;
    private final Map<String, Cliente> clientes = new LinkedHashMap<>();
    private final List<Lugar> lugares = new ArrayList<>();
    private final List<Tarifa> tarifas = new ArrayList<>();
    private final Map<String, Conductor> conductores = new LinkedHashMap<>();
    private final Map<String, Servicio> servicios = new LinkedHashMap<>();
    private final List<Reserva> reservas = new ArrayList<>();
    private int siguienteCliente = 1, siguienteServicio = 1, siguienteReserva = 1;

    /** Lee el archivo de datos: una fila por línea, campos separados por '|', el primero es el tipo. */
    private void cargar(Path archivo) throws IOException {
        for (String linea : Files.readAllLines(archivo, StandardCharsets.UTF_8)) {
            linea = linea.trim();
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            String[] c = linea.split("\\|", -1);
            for (int i = 0; i < c.length; i++) c[i] = c[i].trim();
            switch (c[0]) {
                case "lugar" -> {
                    Lugar l = new Lugar();
                    l.id = c[1]; l.descripcion = c[2]; l.mod = c[3]; l.estado = c[4];
                    lugares.add(l);
                }
                case "tarifa" -> {
                    Tarifa t = new Tarifa();
                    t.id = c[1]; t.origen = c[2]; t.destino = c[3]; t.monto = c[4]; t.mod = c[5]; t.estado = c[6];
                    tarifas.add(t);
                }
                case "conductor" -> {
                    Conductor k = new Conductor();
                    k.id = c[1]; k.nombre = c[2]; k.marca = c[3]; k.modelo = c[4]; k.placa = c[5]; k.color = c[6];
                    k.servicio = c[7];
                    k.sumaCalificaciones = Double.parseDouble(c[8]);
                    k.cantidadCalificaciones = 1;
                    k.latitud = Double.parseDouble(c[9]);
                    k.longitud = Double.parseDouble(c[10]);
                    k.celular = c[11]; k.foto = c[12];
                    conductores.put(k.id, k);
                }
                case "empresa" -> {
                    Cliente e = new Cliente();
                    e.id = c[1]; e.usuario = c[2]; e.clave = c[3]; e.tarifaValor = c[4]; e.tarifaOperacion = c[5];
                    e.empresarial = true;
                    clientes.put(e.id, e);
                    siguienteCliente = Math.max(siguienteCliente, Integer.parseInt(e.id) + 1);
                }
                default -> throw new IOException("Línea no válida en " + archivo + ": " + linea);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            String nombre = ruta.substring(ruta.lastIndexOf('/') + 1);
            if (ruta.contains("/fotosConductores/")) {
                Path foto = carpetaFotos.resolve(nombre);
                if (!nombre.isEmpty() && Files.isRegularFile(foto)) enviar(ex, 200, "image/png", Files.readAllBytes(foto));
                else enviar(ex, 404, "text/plain; charset=utf-8", texto("Foto no encontrada: " + nombre));
                return;
            }
            Map<String, String> p = leerFormulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String json;
            synchronized (this) {
                json = responder(nombre, p);
            }
            if (json == null) enviar(ex, 404, "text/plain; charset=utf-8", texto("No encontrado: " + ruta));
            else enviar(ex, 200, "application/json; charset=utf-8", texto(json));
        } finally {
            ex.close();
        }
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    private static byte[] texto(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Campos de un formulario x-www-form-urlencoded; tolera pares vacíos (Volley termina con '&'). */
    static Map<String, String> leerFormulario(String cuerpo) {
        Map<String, String> campos = new LinkedHashMap<>();
        for (String par : cuerpo.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String clave = i < 0 ? par : par.substring(0, i);
            String valor = i < 0 ? "" : par.substring(i + 1);
            campos.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return campos;
    }

    /** Respuesta JSON del servicio web llamado, o null si no existe. */
    private String responder(String nombre, Map<String, String> p) {
        return switch (nombre) {
            case "ws_cli_registrarParticular.php" -> registrarParticular(p);
            case "ws_cli_loginParticular.php" -> login(p, false);
            case "ws_cli_loginEmpresarial.php" -> login(p, true);
            case "ws_cli_consultaFactorTarifario.php" -> consultarFactorTarifario(p);
            case "ws_cli_actualizarLugares.php" -> actualizarLugares(p);
            case "ws_cli_actualizarTarifario.php" -> actualizarTarifario(p);
            case "ws_cli_guardarServicio.php" -> guardarServicio(p);
            case "ws_cli_listarConductoresDisponibles.php" -> listarConductoresDisponibles(p);
            case "ws_cli_asignarServicioConductor.php" -> asignarServicioConductor(p);
            case "ws_cli_consultaRespuestaConductor.php" -> consultarRespuestaConductor(p);
            case "ws_cli_cancelarServicio.php" -> cancelarServicio(p);
            case "ws_cli_calificarConductor.php" -> calificarConductor(p);
            case "ws_cli_guardarReserva.php" -> guardarReserva(p);
            case "ws_cli_listarReservas.php" -> listarReservas(p);
            case "ws_con_responderServicio.php" -> responderServicio(p);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- servicios web: cuentas

    private String registrarParticular(Map<String, String> p) {
        String usuario = campo(p, "usuario"), clave = campo(p, "clave");
        if (usuario.isEmpty() || clave.isEmpty()) return error("Ingrese usuario y contraseña");
        for (Cliente c : clientes.values()) {
            if (c.usuario.equals(usuario)) return error("El usuario ya está registrado");
        }
        Cliente c = new Cliente();
        c.id = String.valueOf(siguienteCliente++);
        c.nombres = campo(p, "nombres"); c.apellidos = campo(p, "apellidos");
        c.correo = campo(p, "correo"); c.celular = campo(p, "celular");
        c.usuario = usuario; c.clave = clave;
        c.tarifaValor = "0"; c.tarifaOperacion = "S";
        clientes.put(c.id, c);
        return ok("idCliente", q(c.id));
    }

    private String login(Map<String, String> p, boolean empresarial) {
        String usuario = campo(p, "usuario"), clave = campo(p, "clave");
        for (Cliente c : clientes.values()) {
            if (c.empresarial == empresarial && c.usuario.equals(usuario) && c.clave.equals(clave)) {
                return ok("idCliente", q(c.id), "tarifaValor", q(c.tarifaValor), "tarifaOperacion", q(c.tarifaOperacion));
            }
        }
        return error("Usuario o contraseña incorrectos");
    }

    private String consultarFactorTarifario(Map<String, String> p) {
        Cliente c = clientes.get(campo(p, "idCliente"));
        if (c == null) return error("Cliente no registrado");
        return ok("tarifaValor", q(c.tarifaValor), "tarifaOperacion", q(c.tarifaOperacion));
    }

    // ---------------------------------------------------------------- sincronización de lugares y tarifas

    /** El cliente manda "cantidad-modMaxima"; se devuelve lo modificado después de modMaxima. */
    private static double modMaxima(String registro) {
        Double mod = numero(registro.substring(registro.lastIndexOf('-') + 1));
        return mod == null ? 0 : mod;
    }

    private String actualizarLugares(Map<String, String> p) {
        double desde = modMaxima(campo(p, "registro"));
        List<String> lista = new ArrayList<>();
        for (Lugar l : lugares) {
            if (Double.parseDouble(l.mod) > desde) {
                lista.add(objeto("lug_id", q(l.id), "lug_descripcion", q(l.descripcion),
                        "lug_mod", q(l.mod), "lug_estado", q(l.estado)));
            }
        }
        return ok("lugares", arreglo(lista));
    }

    private String actualizarTarifario(Map<String, String> p) {
        double desde = modMaxima(campo(p, "registro"));
        List<String> lista = new ArrayList<>();
        for (Tarifa t : tarifas) {
            if (Double.parseDouble(t.mod) > desde) {
                lista.add(objeto("tar_id", q(t.id), "tar_origen", q(t.origen), "tar_destino", q(t.destino),
                        "tar_monto", q(t.monto), "tar_mod", q(t.mod), "tar_estado", q(t.estado)));
            }
        }
        return ok("tarifas", arreglo(lista));
    }

    // ---------------------------------------------------------------- servicios (pedir un taxi ahora)

    private String guardarServicio(Map<String, String> p) {
        if (!clientes.containsKey(campo(p, "idCliente"))) return error("Cliente no registrado");
        if (numero(campo(p, "latOrigen")) == null || numero(campo(p, "lonOrigen")) == null) {
            return error("Falta la posición de origen");
        }
        Servicio s = new Servicio();
        s.id = String.valueOf(siguienteServicio++);
        s.estado = "pendiente";
        s.datos = p;
        servicios.put(s.id, s);
        return ok("idServicio", q(s.id));
    }

    private String listarConductoresDisponibles(Map<String, String> p) {
        Double lat = numero(campo(p, "latOrigen")), lon = numero(campo(p, "lonOrigen"));
        if (lat == null || lon == null) return error("Falta la posición de origen");
        List<Conductor> libres = new ArrayList<>();
        for (Conductor c : conductores.values()) {
            if (c.idServicioActual == null) libres.add(c);
        }
        if (libres.isEmpty()) return error("No hay conductores disponibles");
        libres.sort(Comparator.comparingDouble(c -> distanciaKm(lat, lon, c.latitud, c.longitud)));
        List<String> lista = new ArrayList<>();
        for (Conductor c : libres) {
            double km = Math.round(distanciaKm(lat, lon, c.latitud, c.longitud) * 100) / 100.0;
            lista.add(objeto("idConductor", c.id, "conductor", q(c.nombre), "marcaTaxi", q(c.marca),
                    "modeloTaxi", q(c.modelo), "foto", q(c.foto), "servicio", q(c.servicio),
                    "placaTaxi", q(c.placa), "colorTaxi", q(c.color), "calificacion", q(promedio(c)),
                    "latitud", String.valueOf(c.latitud), "longitud", String.valueOf(c.longitud),
                    "distancia", String.valueOf(km), "celular", c.celular));
        }
        return ok("taxistas", arreglo(lista));
    }

    private String asignarServicioConductor(Map<String, String> p) {
        Servicio s = servicios.get(campo(p, "idServicio"));
        Conductor c = conductores.get(campo(p, "idConductor"));
        if (s == null) return error("Servicio no encontrado");
        if (c == null) return error("Conductor no encontrado");
        if (c.idServicioActual != null) return error("El conductor está ocupado");
        liberarConductor(s); // el servicio espera a un solo conductor a la vez
        s.conductor = c;
        s.estado = "espera";
        c.idServicioActual = s.id;
        return ok("idServicio", q(s.id), "idConductor", c.id);
    }

    private String consultarRespuestaConductor(Map<String, String> p) {
        Servicio s = servicios.get(campo(p, "idServicio"));
        if (s == null) return error("Servicio no encontrado");
        double lat = s.conductor != null ? s.conductor.latitud : numero(s.datos.get("latOrigen"));
        double lon = s.conductor != null ? s.conductor.longitud : numero(s.datos.get("lonOrigen"));
        return ok("estado", q(s.estado), "latitud", String.valueOf(lat), "longitud", String.valueOf(lon));
    }

    private String cancelarServicio(Map<String, String> p) {
        Servicio s = servicios.get(campo(p, "idServicio"));
        if (s == null) return error("Servicio no encontrado");
        s.estado = "cancelado";
        liberarConductor(s);
        return ok("idServicio", q(s.id), "estado", q(s.estado));
    }

    private String calificarConductor(Map<String, String> p) {
        Conductor c = conductores.get(campo(p, "idConductor"));
        if (c == null) return error("Conductor no encontrado");
        Double calificacion = numero(campo(p, "calificacion"));
        if (calificacion == null) return error("Calificación no válida");
        c.sumaCalificaciones += calificacion;
        c.cantidadCalificaciones++;
        return ok("calificacion", q(promedio(c)));
    }

    /** Lado del conductor (lo que mandaría la app de los taxistas): acepto, rechazo, inicio o finalizo. */
    private String responderServicio(Map<String, String> p) {
        Servicio s = servicios.get(campo(p, "idServicio"));
        String estado = campo(p, "estado");
        if (s == null) return error("Servicio no encontrado");
        if (!List.of("acepto", "rechazo", "inicio", "finalizo").contains(estado)) return error("Estado no válido");
        if (s.estado.equals("cancelado")) return error("El servicio fue cancelado");
        s.estado = estado;
        Double lat = numero(campo(p, "latitud")), lon = numero(campo(p, "longitud"));
        if (s.conductor != null && lat != null && lon != null) {
            s.conductor.latitud = lat;
            s.conductor.longitud = lon;
        }
        if (estado.equals("rechazo") || estado.equals("finalizo")) liberarConductor(s);
        return ok("idServicio", q(s.id), "estado", q(s.estado));
    }

    /** Libera al conductor del servicio, si todavía está ocupado con ese servicio. */
    private static void liberarConductor(Servicio s) {
        if (s.conductor != null && s.id.equals(s.conductor.idServicioActual)) s.conductor.idServicioActual = null;
    }

    // ---------------------------------------------------------------- reservas

    private String guardarReserva(Map<String, String> p) {
        String idCliente = campo(p, "idCliente");
        if (!clientes.containsKey(idCliente)) return error("Cliente no registrado");
        Reserva r = new Reserva();
        r.id = String.valueOf(siguienteReserva++);
        r.idCliente = idCliente;
        r.datos = p;
        reservas.add(r);
        return ok("idReserva", q(r.id));
    }

    private String listarReservas(Map<String, String> p) {
        String idCliente = campo(p, "idCliente");
        if (!clientes.containsKey(idCliente)) return error("Cliente no registrado");
        List<String> lista = new ArrayList<>();
        for (Reserva r : reservas) {
            if (!r.idCliente.equals(idCliente)) continue;
            lista.add(objeto("idReserva", q(r.id), "fecha", q(campo(r.datos, "fecha")), "hora", q(campo(r.datos, "hora")),
                    "origen", q(campo(r.datos, "origen")), "destino", q(campo(r.datos, "destino")),
                    "refOrigen", q(campo(r.datos, "refOrigen")), "refDestino", q(campo(r.datos, "refDestino")),
                    "costo", q(campo(r.datos, "costo")), "pasajero", q(campo(r.datos, "pasajero")),
                    "tipoServicio", q(campo(r.datos, "tipoServicio"))));
        }
        return ok("reservas", arreglo(lista));
    }

    // ---------------------------------------------------------------- utilidades

    private static String campo(Map<String, String> p, String nombre) {
        return p.getOrDefault(nombre, "").trim();
    }

    private static Double numero(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private static String promedio(Conductor c) {
        return String.format(Locale.US, "%.1f", c.sumaCalificaciones / c.cantidadCalificaciones);
    }

    /** Distancia en km entre dos puntos (fórmula del haversine). */
    static double distanciaKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Texto JSON entre comillas, con sus caracteres escapados. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        return sb.append('"').toString();
    }

    /** Objeto JSON a partir de pares nombre, valor (el valor ya en JSON). */
    static String objeto(String... pares) {
        StringJoiner sj = new StringJoiner(",", "{", "}");
        for (int i = 0; i < pares.length; i += 2) sj.add(q(pares[i]) + ":" + pares[i + 1]);
        return sj.toString();
    }

    static String arreglo(List<String> elementos) {
        return "[" + String.join(",", elementos) + "]";
    }

    static String ok(String... pares) {
        String resto = objeto(pares).substring(1);
        return "{\"success\":\"true\"" + (pares.length > 0 ? "," : "") + resto;
    }

    static String error(String mensaje) {
        return objeto("success", q("false"), "mensaje", q(mensaje));
    }
}
