#!/bin/bash
# Runs one of the program's command-line tools (a class with a main) against the program's settings
# (src/main/resources/dbconfig.properties, on the class path):
#     scripts/tool.sh <Class> [args...]
# <Class> is a full class name or a simple one (found among the built classes). The tool runs in the
# current directory (the patch tools write log/ there and take dev_help/../.. for their full logs when
# started in a dev_help directory). Builds the classes and the class path first when they are missing
# (REBUILD=1 forces it); BUILD_DIR names the build directory (default target). JAVA_OPTS are passed to
# java, e.g. JAVA_OPTS=-Ddbconfig=/path/other.properties for other settings.
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
BUILD_DIR="${BUILD_DIR:-$ROOT/target}"
if [ $# -lt 1 ]; then
	echo "usage: scripts/tool.sh <Class> [args...]" >&2
	exit 2
fi
if [ -n "$REBUILD" ] || [ ! -d "$BUILD_DIR/classes/com" ] || [ ! -s "$BUILD_DIR/classpath.txt" ]; then
	(cd "$ROOT" && mvn -B -q -Dbuild.dir="$BUILD_DIR" compile dependency:build-classpath \
		-Dmdep.outputFile="$BUILD_DIR/classpath.txt") >&2
fi
CLASS="$1"
shift
if [[ "$CLASS" != *.* ]]; then
	FOUND=$(cd "$BUILD_DIR/classes" && find . -name "$CLASS.class" | sed 's#^\./##; s#\.class$##; s#/#.#g')
	if [ -z "$FOUND" ]; then
		echo "no built class named $CLASS" >&2
		exit 2
	elif [ "$(echo "$FOUND" | wc -l)" -gt 1 ]; then
		echo "more than one class named $CLASS; give the full name:" >&2
		echo "$FOUND" >&2
		exit 2
	fi
	CLASS="$FOUND"
fi
exec java $JAVA_OPTS -cp "$BUILD_DIR/classes:$(cat "$BUILD_DIR/classpath.txt")" "$CLASS" "$@"
