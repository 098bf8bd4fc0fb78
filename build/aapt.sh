#!/bin/bash
# Unpacks the support library's AARs onto the class path and makes R with Debian's aapt.
set -e
aars=$(realpath "$1") target=$(realpath "$2")
for aar in "$aars"/*.aar; do
  dir="$aars/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (mkdir -p "$target/classes" && cd "$target/classes" && jar xf "$dir/classes.jar")
done
rm -rf "$target/classes/META-INF"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$aars/com.android.support.appcompat-v7/res" -S "$aars/com.android.support.support-compat/res" \
  -S "$aars/com.android.support.coordinatorlayout/res" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
