#!/bin/sh
# Runs the SmartAdvisor feeder client from the package's feeder/ directory (where it finds conf/, files/, db/
# and writes logs/); its exit code is the feeder's (Main.ExitCode).
cd "$(dirname "$0")/.." || exit 2
exec java -Dlog4j.configuration=file:conf/log4j.xml -cp "lib/*" com.calrivia.sdk.feeder.Main "$@"
