/*
 * Tests FileDownload against an in-process HTTP server bound to loopback, and tests DalbeRia's
 * file readers and its main program. serve stores the server in a shared field so that the @After
 * method can stop it after each test. The last test runs DalbeRia in a child JVM and checks the
 * marker files its configured commands create.
 */
package dalberia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import javax.swing.JProgressBar;
import org.junit.After;
import org.junit.Test;

public class DalbeRiaTest {

    private HttpServer servidor;

    // Serves the bytes at the path, 404 elsewhere; returns the base URL
    private String serve(String caminho, byte[] conteudo) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when building the returned
        // URL.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", troca -> {
            boolean achou = troca.getRequestURI().getPath().equals(caminho);
            // Declaring the exact length lets the client learn the size, which FileDownload needs
            // to compute a percent; -1 means the 404 has no body.
            troca.sendResponseHeaders(achou ? 200 : 404, achou ? conteudo.length : -1);
            if (achou) troca.getResponseBody().write(conteudo);
            troca.close();
        });
        servidor.start();
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    @After
    public void stop() {
        if (servidor != null) servidor.stop(0);
    }

    @Test
    public void downloadSavesUnderTheUrlFileNameAndFillsTheBar() throws Exception {
        byte[] dados = new byte[100000];
        new java.util.Random(1).nextBytes(dados);
        String base = serve("/x/dalberia-teste.bin", dados);
        JProgressBar bar = new JProgressBar();
        FileDownload.setProgressBar(bar);
        Path salvo = Path.of("dalberia-teste.bin");
        try {
            FileDownload.download(base + "/x/dalberia-teste.bin");
            assertArrayEquals(dados, Files.readAllBytes(salvo));
            // The full copy ends at 100000 * 100 / 100000 = 100.
            assertEquals(100, bar.getValue());
        } finally {
            Files.deleteIfExists(salvo);
        }
    }

    @Test
    public void downloadThrowsOnHttpErrorRefusedConnectionAndBadUrl() throws Exception {
        String base = serve("/versao.txt", "2".getBytes());
        // The 404 makes the connection's input stream throw.
        assertThrows(IOException.class, () -> FileDownload.download(base + "/nada.txt"));
        servidor.stop(0);
        // The server is stopped, so the connection is refused.
        assertThrows(IOException.class, () -> FileDownload.download(base + "/versao.txt"));
        // A string with no protocol fails while the URL is being built.
        assertThrows(IOException.class, () -> FileDownload.download("vazia"));
    }

    @Test
    public void readsFirstLineOrDefaultWhenFileIsMissing() throws Exception {
        Path arquivo = Files.createTempFile("dalberia", ".txt");
        Files.writeString(arquivo, "7\nhttp://outra\n");
        // Both readers take the first line: the version parses as 7, and the "URL" reader returns
        // "7" and never reaches the second line.
        assertEquals(7, DalbeRia.verificaVersao(arquivo.toString()));
        assertEquals("7", DalbeRia.verificaURL(arquivo.toString()));
        Files.delete(arquivo);
        // Once the file is gone, the readers fall back to -1 and "vazia".
        assertEquals(-1, DalbeRia.verificaVersao(arquivo.toString()));
        assertEquals("vazia", DalbeRia.verificaURL(arquivo.toString()));
    }

    @Test
    public void mainLaunchesBothProgramsWhenVersionIsCurrent() throws Exception {
        Path pasta = Files.createTempDirectory("dalberia");
        // The served version "3" equals the installed "3", so no update is expected.
        Files.writeString(pasta.resolve("url_versao.txt"), serve("/versao.txt", "3".getBytes()) + "/versao.txt");
        Files.writeString(pasta.resolve("versao_instalada.txt"), "3");
        Files.writeString(pasta.resolve("comando_executar.txt"), "touch navegador");
        Files.writeString(pasta.resolve("comando_executar_pje_office.txt"), "touch pjeoffice");
        // The child JVM reuses this classpath, and its working directory is the folder holding the
        // four text files.
        Process processo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "dalberia.DalbeRia")
                .directory(pasta.toFile()).inheritIO().start();
        boolean terminou = processo.waitFor(30, TimeUnit.SECONDS);
        // This kills the child if it is still running after the timeout.
        processo.destroy();
        assertTrue(terminou);
        for (String marca : new String[] {"navegador", "pjeoffice"}) {
            // The launched commands can finish after the child exits, so each marker is polled for
            // up to 50 × 100 ms = 5 s.
            for (int i = 0; i < 50 && !Files.exists(pasta.resolve(marca)); i++) Thread.sleep(100);
            assertTrue(marca, Files.exists(pasta.resolve(marca)));
        }
    }
}
