#!/usr/bin/env bash
# Compiles the whole tree (src/main/java less the first commit's R files, stubs/main, and an R that aapt makes
# from src/main/res), regardless of pom.xml's exclude list, and prints the errors counted per folder.
#   scripts/whole-tree.sh            counts per folder
#   scripts/whole-tree.sh FOLDER...  also the errors in files directly in those folders (paths under src/main/java)
# WT_OUT sets its work folder (default target/whole-tree), so that several runs can go side by side;
# the full javac output is left in $WT_OUT/errors.txt.
set -u
cd "$(dirname "$0")/.." || exit 2
out=${WT_OUT:-target/whole-tree}
mkdir -p "$out/r" target
if [ ! -s target/test-classpath.txt ] || [ pom.xml -nt target/test-classpath.txt ]; then
  flock target/.cp.lock mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt \
    -Dmdep.includeScope=test >/dev/null || exit 2
fi
rm -rf "$out/r"/* "$out/classes"; mkdir -p "$out/classes"
if ! aapt package -f -m -J "$out/r" -M src/main/AndroidManifest.xml -S src/main/res \
     -I /usr/share/android-framework-res/framework-res.apk > "$out/aapt.txt" 2>&1; then
  echo "aapt failed:"; cat "$out/aapt.txt"; exit 1
fi
# the pom's LEFT OUT section (copies of classes that stand twice) stays out here too
left_out=$(sed -n '/LEFT OUT:/,/END LEFT OUT/p' pom.xml | sed -n 's|.*<exclude>\(.*\)</exclude>.*|^src/main/java/\1$|p' |
  sed 's/[.$]/\\&/g; s/\*/.*/g; s/^\\^/^/; s/\\\$$/$/' | paste -sd'|')
{ find src/main/java stubs/main "$out/r" -name '*.java' 2>/dev/null |
  grep -Ev '^src/main/java/com/talbeza/android/sh_bleach/R(\$[a-z]+|\.2)?\.java$' | grep -Ev "${left_out:-^$}"; } > "$out/files.txt"
javac -J-Xmx2g -nowarn -encoding UTF-8 --release 17 -proc:none -Xmaxerrs 1000000 -implicit:none -XDshould-stop.ifError=FLOW \
  -cp "$(cat target/test-classpath.txt)" -d "$out/classes" @"$out/files.txt" > "$out/errors.txt" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' "$out/errors.txt" | sed -E 's|^src/main/java/||; s|/[^/]+\.java:[0-9]+: error:.*||' |
  sort | uniq -c | sort -k2
echo "total: $(grep -cE '\.java:[0-9]+: error:' "$out/errors.txt") errors"
for d in "$@"; do grep -E "^(src/main/java/)?${d%/}/[^/]+\.java:[0-9]+: error:" -A2 "$out/errors.txt"; done
