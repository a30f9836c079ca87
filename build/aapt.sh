#!/usr/bin/env bash
# Part of the Maven build (antrun): unpacks the AARs that copy-dependencies put in <target>/aars (or <target>/test-aars
# with "test"), puts their classes on the class path, and (main only) links the app's and the AARs' resources with
# Debian's aapt into R sources and <target>/resources.ap_.
set -euo pipefail
target=$1 framework=$2 mode=${3:-main}
if [ "$mode" = test ]; then
  mkdir -p "$target/test-classes"
  for aar in "$target"/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    unzip -qo "$aar" classes.jar -d "$target/test-aars/tmp" && unzip -qo "$target/test-aars/tmp/classes.jar" -d "$target/test-classes"
  done
  rm -rf "$target/test-classes/META-INF"
  exit 0
fi
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S src/main/res) assets=(-A src/main/assets) pkgs=com.renvovia.JallaTroApp
for aar in "$target"/aars/*.aar; do
  dir=$target/unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then assets+=(-A "$dir/assets"); fi
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# the sources hold their own copies of some generated classes (e.g. com.renvovia.JallaTroApp.Manifest)
for f in $(cd "$target/generated-sources/r" && find . -name '*.java'); do
  if [ -f "src/main/java/$f" ]; then rm "$target/generated-sources/r/$f"; fi
done
