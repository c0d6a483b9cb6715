/*
 * Runs an update check and then a program launch, with a small always-on-top window that shows
 * status and download progress. main reads a URL from a text file and passes it to
 * FileDownload.download. It then reads two version numbers from versao.txt and
 * versao_instalada.txt. If the installed number is lower, it offers to download an update and then
 * runs an install command. Otherwise, or after declining or a failed download, it runs the
 * commands stored in comando_executar.txt and comando_executar_pje_office.txt. Each file read
 * returns only the file's first line.
 */
package dalberia;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class DalbeRia {
    
    
        /**
         * Returns the integer on the file's first line, or -1 if the file cannot be opened or
         * read. A non-numeric or missing first line makes parseInt throw NumberFormatException,
         * which is not caught here and reaches main's outer catch.
         */
        public static int verificaVersao(String nome)             {
                int versao=-1;
		try (FileReader arq = new FileReader(nome)) {
			BufferedReader lerArq = new BufferedReader(arq);

			String linha = lerArq.readLine(); 
			versao=Integer.parseInt(linha);
		} catch (IOException e) {
			System.err.printf("Erro na abertura do arquivo: %s.\n",
				e.getMessage());
		}
                 return versao;
	}
    
       /**
        * Returns the file's first line as is: "vazia" if an IOException occurs, or null if the
        * file is empty.
        */
       public static String verificaURL(String nome)             {
                String versao;
                versao="vazia";
		try (FileReader arq = new FileReader(nome)) {
			BufferedReader lerArq = new BufferedReader(arq);

			String linha = lerArq.readLine(); 
			versao=linha;
		} catch (IOException e) {
			System.err.printf("Erro na abertura do arquivo: %s.\n",
				e.getMessage());
		}
                return versao;
	}
    
    
    public static void main(String[] args) {
	
	System.out.println("Rodando o Atualizador...");
        int versaoNova;
        int versaoInstalada;
        String executar;
        String urlv;
        String urla;
        JFrame janela = new JFrame("Atualizador Navegador PJE");
        JLabel label = new JLabel("Inicializando...");
        JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        // The bar is handed to FileDownload before any download call, so every later download can
        // report progress into this window.
        FileDownload.setProgressBar(bar);
        janela.add(label, BorderLayout.NORTH);
        janela.add(bar, BorderLayout.SOUTH);
        janela.setSize(800,100);
        janela.setAlwaysOnTop(true);
        janela.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        janela.dispatchEvent(new WindowEvent(janela, WindowEvent.WINDOW_CLOSING));
	// Closing the window ends the whole process, including while a dialog or download is in
	// progress.
	janela.addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e ) {
				super.windowClosing(e);
				janela.dispose();
                                System.exit(0);
			} 
		});
	janela.setVisible(true);
        
        try {
            urlv = verificaURL("url_versao.txt");
            FileDownload.download(urlv);
            // For example, installed 3 and new 5 gives 3 < 5 and the update prompt. If versao.txt
            // cannot be read, versaoNova is -1, so no update is offered.
            versaoNova = verificaVersao("versao.txt");
            versaoInstalada = verificaVersao("versao_instalada.txt");
            System.out.println("Versao Instalada: "+versaoInstalada+"   versao Nova:"+versaoNova);
            if (versaoInstalada < versaoNova){
                urla = verificaURL("url_arquivo.txt");
                
                int dialogOption = JOptionPane.YES_NO_OPTION;  
                int resposta = JOptionPane.showConfirmDialog(  
                           janela, "Atualização disponível. Deseja baixar a Atualização?",
                           "Atualizador Navegador PJE", dialogOption);  
                 if (resposta == JOptionPane.YES_OPTION) {  
                    label.setText("Baixando atualização disponivel em "+urla);
                    try{
                        FileDownload.download(urla);   
                        janela.dispose();
                        executar = verificaURL("comando_instalar.txt");
                        // The install command is started as a separate process, and this process
                        // then exits with status 1 without launching the program.
                        Runtime.getRuntime().exec(executar);
                        System.exit(1);
                    }catch(Exception exception){
                        JOptionPane.showMessageDialog(janela, "Não foi possivel efetuar o download da atualização do Navegador PJe ",
                        "Atualizador Navegador PJE", JOptionPane.ERROR_MESSAGE);
                    }
                 } 
            }else{
                label.setText("Você já possui a versão mais nova");
            }
            
                 label.setText("Executando o Navegador...");
                 
                 executar = verificaURL("comando_executar.txt");
                 Runtime.getRuntime().exec(executar);
                 executaPJeOffice();
                 
        } catch (Exception ex) {
            System.err.printf("Erro na atualização do arquivo: %s.\n",
               ex.getMessage());
           try {
              executar = verificaURL("comando_executar.txt");
              Runtime.getRuntime().exec(executar);
              executaPJeOffice();
           } catch (IOException e) {
                 JOptionPane.showMessageDialog(janela, "Erro ao executar o Navegador, re-instale o Navegador PJe");
           }
        }
            janela.dispose();
            System.exit(1);
    }
    
   /**
    * Failures here are only printed, so its caller never sees an exception from this launch.
    */
   private static void executaPJeOffice() {
      try {
         String executarpjeoffice = verificaURL("comando_executar_pje_office.txt");
         Runtime.getRuntime().exec(executarpjeoffice);
      } catch (Exception excPJeOffice) {
           excPJeOffice.printStackTrace();
      }
    }

}
