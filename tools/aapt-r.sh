#!/usr/bin/env bash
# 1) unpacks every AAR that maven-dependency-plugin copied to <build>/aar/{main,test}/
#    into a folder of its own (<build>/aar/{main,test}/<file name without .aar>/);
# 2) runs Debian's aapt (package "aapt", framework from "android-framework-res") over
#    the app's res and every main AAR's res: R.java for the app package and for every
#    AAR package that has an R.txt, plus a resource APK for Robolectric.
# Usage: tools/aapt-r.sh <project basedir> <build directory>
set -euo pipefail
BASEDIR=$1
BUILD=$2
AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR=$BUILD/aar
OUT_R=$BUILD/generated-sources/r
APK=$BUILD/resources.ap_

unpack() { # archive dest
  rm -rf "$2"; mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

shopt -s nullglob
for f in "$AAR"/main/*.aar "$AAR"/test/*.aar; do
  d=${f%.aar}
  if [ ! -f "$d/AndroidManifest.xml" ] || [ "$f" -nt "$d/AndroidManifest.xml" ]; then
    unpack "$f" "$d"
    touch "$d/AndroidManifest.xml"
  fi
done

rm -rf "$OUT_R"
mkdir -p "$OUT_R"

# the app's res first: the first -S wins when a resource is defined twice
args=(package -f -m --auto-add-overlay
      -M "$BASEDIR/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK"
      -S "$BASEDIR/src/main/res")
if [ -d "$BASEDIR/src/main/assets" ]; then args+=(-A "$BASEDIR/src/main/assets"); fi

pkgs=()
for f in "$AAR"/main/*.aar; do
  d=${f%.aar}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    args+=(-S "$d/res")
  fi
  # a library with a non-empty R.txt has code that reads <its manifest package>.R
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
args+=(-J "$OUT_R" -F "$APK")

echo "aapt ${args[*]}" > "$BUILD/aapt-command.txt"
"$AAPT" "${args[@]}"
