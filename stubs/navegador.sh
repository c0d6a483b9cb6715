# Stand-in for the browser: leaves a line in navegador.log.
echo "Navegador iniciado em $(date)" >> navegador.log
