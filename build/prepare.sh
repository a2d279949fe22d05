#!/usr/bin/env bash
# Runs at generate-sources (exec-maven-plugin): unpacks the AARs that maven-dependency-plugin copied
# into target/aar (their classes into target/classes, test-scope ones into target/test-classes), then
# runs Debian's aapt over src/main/res and every AAR's res to make the R classes (target/generated-sources/r)
# and the binary resources Robolectric reads (target/resources.ap_).
# $1: the R packages the code imports, separated by ':'.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

res_dirs=()
packages="$1"
for aar in $(find "$T/aar" -name '*.aar' 2>/dev/null | sort); do
  name=$(basename "$aar" .aar)
  scope=$(basename "$(dirname "$aar")")
  out="$T/aar-x/$name"
  dest="$T/classes"
  [ "$scope" = test ] && dest="$T/test-classes"
  # unpacked again when the AAR's content changed (a copied AAR keeps its repository date)
  sum=$(md5sum < "$aar" | cut -d' ' -f1)
  if [ "$(cat "$out/.done" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    echo "$sum" > "$out/.done"
  fi
  [ "$scope" = test ] && continue
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res_dirs+=(-S "$out/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

# aapt runs again only when the manifest, a resource, an asset or an AAR changed
stamp="$T/aapt.stamp"
sum=$( (echo "$packages"; find src/main/AndroidManifest.xml src/main/res src/main/assets "$T/aar" -type f -printf '%p %s %T@\n' 2>/dev/null | sort || true) | md5sum | cut -d' ' -f1)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sum" ] && [ -f "$T/resources.ap_" ]; then
  exit 0
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$(echo "$packages" | tr ':' '\n' | grep -v '^cn.garmevio.jane$' | sort -u | paste -sd:)" \
  -F "$T/resources.ap_"
echo "$sum" > "$stamp"
