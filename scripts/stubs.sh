#!/bin/bash
# Starts the stand-ins for outside servers (see README, "Stand-ins") in the background, from the built classes.
cd "$(dirname "$0")/.."
CP="target/classes:$(cat target/classpath.txt 2>/dev/null)"
