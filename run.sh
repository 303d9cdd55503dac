#!/usr/bin/env bash
# Starts one of the programs: ./run.sh <piece> [args]  (after `mvn -B package`)
# The pieces are those of net.talvomex.rssp.loader.SiteProtectorLoader: console, appserver, ccengine,
# installencryption, idskeyfinder, databaseseed, repositoryupgrade, currenttimezone, testdbconnection,
# PolicyVersionTransformer.
# The install folder (config.properties, add.properties, keystore) is $RSSP_HOME, by default ./sp (see README);
# conf/java.security registers the stand-ins of the vendor security providers, target/native the native stand-ins.
here="$(cd "$(dirname "$0")" && pwd)"
home="${RSSP_HOME:-$here/sp}"
exec java -Djava.security.properties="$here/conf/java.security" -Djava.library.path="$here/target/native" \
  -Dorg.apache.activemq.SERIALIZABLE_PACKAGES=net.talvomex,java.lang,java.util,java.sql,java.math \
  -cp "$home/config:$here/target/security-1.0-SNAPSHOT.jar:$(cat "$here/target/classpath.txt")" \
  net.talvomex.rssp.loader.SiteProtectorLoader "$@"
