#!/usr/bin/env bash
# Run by Maven (generate-sources): unzips the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes beside the app's (the test-only ones beside the tests'), and
# links the app's resources with theirs into target/resources.ap_ and R sources.
set -euo pipefail
A=target/aar
mkdir -p target/classes target/test-classes target/generated-sources/r
for f in $A/test/*.aar; do
  n=$(basename "$f" .aar)
  [ -f "$A/main/$n.aar" ] && continue
  mkdir -p "$A/x/$n"; unzip -qo "$f" -d "$A/x/$n"; unzip -qo "$A/x/$n/classes.jar" -d target/test-classes
done
res=(); pkgs=()
for f in $A/main/*.aar; do
  d=$A/u/$(basename "$f" .aar)
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  # The project holds androidx.cardview.R itself.
  [ "$p" = androidx.cardview ] || pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
