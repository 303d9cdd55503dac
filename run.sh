#!/usr/bin/env bash
# Starts one of the programs: ./run.sh <piece> [args]  (after `mvn -B package`)
# The pieces are those of net.talvomex.rssp.loader.SiteProtectorLoader: console, appserver, ccengine,
# installencryption, idskeyfinder, databaseseed, repositoryupgrade, currenttimezone, testdbconnection,
# PolicyVersionTransformer.
here="$(cd "$(dirname "$0")" && pwd)"
exec java -cp "$here/target/security-1.0-SNAPSHOT.jar:$(cat "$here/target/classpath.txt")" \
  net.talvomex.rssp.loader.SiteProtectorLoader "$@"
