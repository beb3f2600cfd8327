#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library AARs that the dependency
# plugin copied to <build>/aars, puts their classes into <build>/classes (those of <build>/test-aars
# into <build>/test-classes), runs Debian's aapt over our
# resources and theirs (R classes and <build>/resources.ap_), and writes Robolectric's test config.
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
root=$(pwd)
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=()
packages=()
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$out/classes"
  fi
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go to the test class path
for aar in "$out"/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > "$out/aar/test.jar"
  unzip -qo "$out/aar/test.jar" -d "$out/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# aapt writes a Manifest class for the declared permission; src/main/java/.../Manifest.java already holds it
rm -f "$out/generated-sources/r/com/pelvafen/parking/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.pelvafen.parking
CONFIG
