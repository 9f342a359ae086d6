#!/usr/bin/env bash
# usage: android-res.sh BASEDIR BUILDDIR APP_PACKAGE [EXTRA_PACKAGES [RES_DIRS [SKIP_RES]]]
#   EXTRA_PACKAGES, RES_DIRS: colon-separated; RES_DIRS defaults to BASEDIR/src/main/res (first wins)
#   SKIP_RES: regex on AAR file names (groupId.artifactId-version) whose res/ is NOT linked because an
#   androidx twin defines the same resources (aapt v1 rejects a second definition of an enum attr);
#   their R classes are still generated, from the twin's resources
set -euo pipefail
B=$1 T=$2 PKG=$3 EXTRA=${4:-} RES_DIRS=${5:-$1/src/main/res} SKIP_RES=${6:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

GEN=$T/generated-sources/r
TRES=$T/test-classes/com/android/tools   # read by Robolectric from the test class path
rm -rf "$T/aar" "$T/aar-classes" "$GEN"
mkdir -p "$T/aar" "$T/aar-classes/main" "$T/aar-classes/test" "$GEN" "$TRES"

res_args=()
IFS=: read -ra own_res <<< "$RES_DIRS"
for r in "${own_res[@]}"; do res_args+=(-S "$r"); done
pkgs=()
[ -n "$EXTRA" ] && pkgs+=("$EXTRA")
for aar in "$T"/aar-files/all/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  scope=test; [ -e "$T/aar-files/main/$name.aar" ] && scope=main
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/aar-classes/$scope" && jar xf "$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ! { [ -n "$SKIP_RES" ] && [[ $name =~ $SKIP_RES ]]; }; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
rm -rf "$T"/aar-classes/*/META-INF/MANIFEST.MF

extra=$(IFS=:; echo "${pkgs[*]}")
asset_args=()
[ -d "$B/src/main/assets" ] && asset_args=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"

cat > "$TRES/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res: R for $PKG${extra:+:$extra}; $(( ${#res_args[@]} / 2 )) res dirs linked"
