#!/usr/bin/env bash
# Compiles the whole tree (src/main/java less the first commit's R files, stubs/main, aapt's R),
# regardless of pom.xml's exclude list, and prints the errors counted per folder.
#   scripts/whole-tree.sh            counts per folder
#   scripts/whole-tree.sh FOLDER...  also the errors in files under those folders (paths under src/main/java)
# The full javac output is left in target/whole-tree/errors.txt.
set -u
cd "$(dirname "$0")/.." || exit 2
out=target/whole-tree
mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=$out/cp.txt -Dmdep.includeScope=test >/dev/null || exit 2
rm -rf "$out/classes"; mkdir -p "$out/classes"
find src/main/java stubs/main target/generated-sources/r -name '*.java' 2>/dev/null |
  grep -Ev '^src/main/java/com/talbeza/android/sh_bleach/R(\$[a-z]+|\.2)?\.java$' > "$out/files.txt"
javac -J-Xmx4g -nowarn -encoding UTF-8 --release 17 -proc:none -Xmaxerrs 1000000 -implicit:none \
  -cp "$(cat $out/cp.txt)" -d "$out/classes" @"$out/files.txt" > "$out/errors.txt" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' "$out/errors.txt" | sed -E 's|^src/main/java/||; s|/[^/]+\.java:[0-9]+: error:.*||' |
  sort | uniq -c | sort -k2
echo "total: $(grep -cE '\.java:[0-9]+: error:' "$out/errors.txt") errors"
for d in "$@"; do grep -E "^(src/main/java/)?$d/[^/]+\.java:[0-9]+: error:" -A2 "$out/errors.txt"; done
