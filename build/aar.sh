#!/bin/bash
# Unpacks every AAR that maven-dependency-plugin copied to target/aar-files/:
#  - target/aar/<group.artifact-version>/{AndroidManifest.xml,res/,assets/,R.txt}  (for aapt)
#  - classes.jar and libs/*.jar extracted into target/classes (seen by kotlinc, javac, surefire)
# usage: aar.sh <basedir>
set -euo pipefail
T=$1/target
# a changed set of AARs (a version bump) leaves stale classes behind: start target/aar and target/classes afresh
set_now=$(ls "$T"/aar-files/ 2>/dev/null | sort | md5sum | cut -d' ' -f1)
if [ "$(cat "$T/aar/.set" 2>/dev/null)" != "$set_now" ]; then
  rm -rf "$T/aar" "$T/classes" "$T/kotlin-classes"
fi
mkdir -p "$T/aar" "$T/classes"
[ "$(cat "$T/aar/.set" 2>/dev/null)" = "$set_now" ] || echo "$set_now" > "$T/aar/.set"
n=0
for f in "$T"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  d="$T/aar/$name"
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qq -o "$f" -d "$d" -x 'jni/*' 'proguard.txt' 'lint.jar' 'public.txt' 'annotations.zip' 'META-INF/*'
    # aapt v1 cannot read two forms that aapt2 writes into AAR values files:
    #  <id name="x"/>                        -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> (format on a framework attr) -> <attr name="android:alpha"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
      #  a layout may name an id (@id/x) before the line that declares it (@+id/x): aapt2 allows
      #  that, aapt v1 does not -> every "@id/ in layouts, menus, xml, animators becomes "@+id/
      find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$d/.unpacked"
  fi
  if [ ! -f "$d/.classes" ] || [ ! -f "$T/classes/.aar-$name" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
    done
    touch "$d/.classes" "$T/classes/.aar-$name"
  fi
  n=$((n+1))
done
echo "aar: $n AARs unpacked"
