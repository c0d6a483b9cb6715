/*
 * Downloads a URL into the working directory and reports percent progress to a Swing progress bar
 * held in a static field. The bar is shared by every download, and setProgressBar must be called
 * before download for progress to show. Without a bar, or when the server sends no usable length,
 * the file is still copied but no progress is shown.
 */
package dalberia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Paths;

import javax.swing.JProgressBar;

public class FileDownload {

    private static JProgressBar progressBar;

    public static void setProgressBar(JProgressBar bar) {
        progressBar = bar;
    }

    // Salva o arquivo na pasta atual, com o nome do ultimo trecho do caminho da URL
    public static void download(String url) throws IOException {
        URL endereco = new URL(url);
        // For a URL path of "/x/dalberia-teste.bin" this yields "dalberia-teste.bin"; any query
        // string is ignored.
        String nome = Paths.get(endereco.getPath()).getFileName().toString();
        URLConnection conexao = endereco.openConnection();
        try (InputStream entrada = conexao.getInputStream();
             OutputStream saida = new FileOutputStream(nome)) {
            // This is -1 when the length is unknown, and the guard below then skips progress
            // updates, which also avoids dividing by zero.
            long tamanho = conexao.getContentLengthLong();
            long copiados = 0;
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
                copiados += lidos;
                if (progressBar != null && tamanho > 0) {
                    // Multiplying before dividing keeps integer precision, and long math avoids
                    // overflow: 50000 of 100000 bytes gives 5000000 / 100000 = 50.
                    progressBar.setValue((int) (copiados * 100 / tamanho));
                }
            }
        }
    }
}
