#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes (so they are on the compile and test class paths), then runs Debian's aapt on the
# app's res/ with each AAR's res/ as an overlay. aapt writes R.java for the app and each AAR package, and the
# resource package target/resources.ap_ that Robolectric loads.
# androidx 1.0 (brought by play-services) repeats the support library's resources: its res/ is left out.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
pkgs=()
res=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [[ $pkg != androidx.* ]]; then
    pkgs+=("$pkg")
    res+=(-S "$d/res")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra" \
  "${assets[@]}" -S src/main/res "${res[@]}"
# aapt also writes Manifest.java for the declared C2D permission; the project holds that class itself.
rm -f "$T/generated-sources/r/com/ralvenia/spotlight/jalise/Manifest.java"
