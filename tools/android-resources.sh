#!/bin/sh
# Android part of the Maven build (run by exec-maven-plugin in generate-sources, from the
# project's base directory, after maven-dependency-plugin copied the AARs to target/aar-files).
#  1. unpack each AAR to target/aars/<group path>/<artifact>/<version>/
#  2. unzip each AAR's classes.jar (and libs/*.jar) into target/classes, so that javac and
#     surefire have the library classes on their class path
#  3. aapt (v1, Debian's) against the API 29 framework-res.apk, over src/main/res and every
#     AAR's res/:  target/generated-sources/r/**/R.java (the app package plus the package of
#     every AAR that ships an R.txt, all with the same ids) and target/app.ap_ (binary
#     resources, loaded by Robolectric through com/android/tools/test_config.properties)
set -eu
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=${1:-target}
FILES=$T/aar-files
AARS=$T/aars
CLASSES=$T/classes
GEN=$T/generated-sources/r

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$AARS" "$GEN"
mkdir -p "$AARS" "$CLASSES" "$GEN"

for f in $(cd "$FILES" && find . -name '*.aar' | sort); do
  d="$AARS/$(dirname "$f")"
  mkdir -p "$d"
  unzip -q -o "$FILES/$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || \
    [ $? -eq 11 ]   # 11 = some of the named members do not exist in this AAR
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -x 'META-INF/*' -d "$CLASSES" 2>/dev/null || [ $? -eq 11 ]
  done
done

# aapt v1 does not accept three things that aapt2-built AARs contain:
#  - a reference @id/x before the @+id/x that defines it (material 1.4.0 layouts): -> @+id/x
#  - <id name="x"/> shorthand (savedstate, lifecycle):  -> <item type="id" name="x"/>
#  - a format on a framework attribute in a declare-styleable (constraintlayout 2.0.1:
#    <attr format="float" name="android:alpha"/>, "Attribute android:alpha has already been defined")
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's/<id name="/<item type="id" name="/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
find "$AARS" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +

res_args="-S src/main/res"
pkgs=""
# -S order is priority order (first wins, checked): the app first, so that it can override a
# library's resource; the libraries of this set define no resource twice.
for m in $(find "$AARS" -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args="$res_args -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
  fi
done

# shellcheck disable=SC2086
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  $res_args \
  -J "$GEN" \
  --extra-packages "is.leap.android.aui:$pkgs" \
  -F "$T/app.ap_"
echo "android-resources: $(find "$AARS" -name AndroidManifest.xml | wc -l) AARs unpacked; R.java for $(find "$GEN" -name R.java | wc -l) packages; $T/app.ap_ written"
