#!/usr/bin/env bash
# Android resource step of the Maven build (no Android SDK here): unpacks the AAR dependencies, puts their classes on
# the class paths, links src/main/res + every AAR's res + assets with Debian's aapt into target/resources.ap_, writes
# R for the manifest package and every package that uses R, and the file Robolectric reads to find them.
# Args: <basedir> <flavour (app_ordinal)> <framework-res.apk> [<output dir>, default basedir/target]
set -euo pipefail
base=$1; flavour=$2; framework=$3
t=${4:-$base/target}
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/tmp" "$t/flavour-res/values"

unpack() { # <aar dir> <classes dir>
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    fi
    echo "$d"
  done
}
main_aars=$(unpack "$t/aars/main" "$t/classes")
for a in "$t"/aars/test/*.aar; do
  [ -e "$t/aars/main/$(basename "$a")" ] && continue
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
  fi
done

cat > "$t/flavour-res/values/flavour.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources><integer name="app_ordinal">$flavour</integer></resources>
XML

res_args=(-S "$base/src/main/res" -S "$t/flavour-res")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
packages="de.calbezo.core.api:de.calbezo.core.base:app.resources:app.mobile.main"
for d in $main_aars; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages="$packages:$p"
done

stamp=$t/resources.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" -newer "$stamp" 2>/dev/null | head -1)" ] \
   || [ "$(cat "$stamp")" != "$flavour" ]; then
  rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$t/generated-sources/r" --extra-packages "$packages" -F "$t/resources.ap_"
  echo "$flavour" > "$stamp"
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=de.calbezo.app
PROPS
