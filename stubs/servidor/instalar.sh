# Stand-in for the update installer: records the downloaded version as installed.
cp versao.txt versao_instalada.txt
