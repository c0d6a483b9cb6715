# Stand-in for the office helper: leaves a line in pjeoffice.log.
echo "PJe Office iniciado em $(date)" >> pjeoffice.log
