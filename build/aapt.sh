#!/bin/bash
# Runs Debian's aapt (v1) over the app's res/ and every unpacked AAR's res/, against the API 29
# framework-res.apk. Writes R.java for the app package and each AAR package, the resource apk,
# and Robolectric's test_config.properties.
# usage: aapt.sh <basedir> <app package>
set -euo pipefail
B=$1; PKG=$2
T=$B/target
AAR=$T/aar
GEN=$T/generated-sources/r
APK=$T/resources.ap_
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$B/src/main/AndroidManifest.xml
ASSETS=$B/src/main/assets

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

res_args=(-S "$B/src/main/res")
declare -A rtxt       # library package -> its R.txt files
fallback=()           # packages of AARs that have resources but no R.txt: aapt writes their full R
while IFS= read -r m; do
  d=$(dirname "$m")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  has_res=0
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); has_res=1; fi
  [ -z "$p" ] || [ "$p" = "$PKG" ] && continue
  if [ -s "$d/R.txt" ]; then rtxt[$p]="${rtxt[$p]:-} $d/R.txt"
  elif [ ! -f "$d/R.txt" ] && [ $has_res = 1 ]; then fallback+=("$p"); fi
done < <(find "$AAR" -name AndroidManifest.xml | sort)

mkdir -p "$ASSETS"
# skip when nothing that feeds aapt changed since the last run
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$T/test-classes/com/android/tools/test_config.properties" ] \
   && [ -z "$(find "$B/src/main/res" "$MANIFEST" "$ASSETS" "$AAR/.set" "$0" -newer "$APK" -print -quit)" ]; then
  echo "aapt: resources up to date"; exit 0
fi
rm -rf "$GEN" "$T/r-txt"; mkdir -p "$GEN" "$T/r-txt"
extra=()
[ ${#fallback[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${fallback[@]}" | sort -u | paste -sd: -)")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" -I "$FW" -J "$GEN" -F "$APK" -A "$ASSETS" --output-text-symbols "$T/r-txt" \
  "${extra[@]}" "${res_args[@]}"

# one small R class per library package (the full one per package would be millions of lines for javac)
for p in "${!rtxt[@]}"; do
  out="$GEN/${p//.//}/R.java"; mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  awk -v pkg="$p" -f "$(dirname "$0")/r-from-txt.awk" "$T/r-txt/R.txt" ${rtxt[$p]} > "$out"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$PKG
P
echo "aapt: $(( ${#res_args[@]} / 2 )) res folders, ${#rtxt[@]} library R classes from R.txt, ${#fallback[@]} full (no R.txt)"
