#!/usr/bin/env bash
# Unpacks the AARs and makes R (app, extra packages, every AAR), BuildConfig and resources.apk with Debian's aapt.
# Arguments: project dir, target dir, extra app packages joined by ':'.
set -euo pipefail
BASE=$1; T=$2; EXTRA=$3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
GEN="$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN" "$T/aar-classes" "$T/aar-test-classes"
unpack() { # $1 folder of .aar files, $2 folder for their classes
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || [ $? = 11 ]; fi
    done
  done
}
unpack "$T/aar-main" "$T/aar-classes"
unpack "$T/aar-test" "$T/aar-test-classes"
cp -r "$T/aar-classes/." "$T/classes/"
cp -r "$T/aar-test-classes/." "$T/test-classes/"
RES=(-S "$BASE/src/main/res"); PKGS="$EXTRA"
for d in "$T"/aar-main/*/; do
  if [ -d "$d/res" ]; then
    # aapt 1 knows neither <id> tags nor android:lStar
    { grep -rlZ '<id ' "$d/res" --include='*.xml' || true; } | xargs -0 -r sed -i -E 's#<id( [^>]*)/>#<item type="id"\1/>#g; s#<id( [^>]*)>([^<]*)</id>#<item type="id"\1>\2</item>#g'
    { grep -rlZ 'android:lStar' "$d/res" --include='*.xml' || true; } | xargs -0 -r sed -i '/<attr name="android:lStar"/d'
    RES+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then PKGS="$PKGS:$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')"; fi
done
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" -J "$GEN" --extra-packages "${PKGS#:}" -F "$T/resources.apk"
# androidx.core reads ColorStateListItem_android_lStar, which the patch above took away
find "$GEN" -name R.java -print0 | xargs -0 sed -i -E 's#^( *)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#'
APP=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
for p in $APP ${EXTRA//:/ }; do
  mkdir -p "$GEN/${p//.//}"
  printf 'package %s;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = false;\n    public static final String APPLICATION_ID = "%s";\n    public static final String BUILD_TYPE = "release";\n    public static final int VERSION_CODE = 1;\n    public static final String VERSION_NAME = "1.0";\n}\n' "$p" "$APP" > "$GEN/${p//.//}/BuildConfig.java"
done
rm -rf "$T/r-classes"; mkdir -p "$T/r-classes"
find "$GEN" -name '*.java' > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/r-classes" @"$T/r-sources.txt"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$BASE/src/main/AndroidManifest.xml" "$T/resources.apk" \
  > "$T/test-classes/com/android/tools/test_config.properties"
