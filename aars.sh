#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after
# dependency:copy-dependencies has copied every AAR (main + test scope) to target/aars.
#  1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes, so they are on the
#     compile and test class paths (Maven never puts an AAR on a class path itself)
#  2. compiles app res + the res of every AAR that has an R class with aapt1 into
#     target/app.ap_ (Robolectric loads it via com/android/tools/test_config.properties)
#  3. generates R.java for every such AAR package (--extra-packages), ids matching app.ap_, and
#     compiles them into target/classes. The app's own R is the checked-in
#     src/main/java/com/example/R.java, its ids pinned by res/values/public.xml.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/r-gen"
mkdir -p "$T/aar" "$T/classes" "$T/r-gen"
pkgs=()
resargs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qq -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes"
  done
  # only AARs with a non-empty R.txt have code that references their own R class
  [ -s "$d/R.txt" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt2-only syntax -> aapt1: <id name="x"/> becomes <item type="id" name="x"/>
    # aapt1 only knows the API-29 framework-res: drop <attr name="android:lStar"/> (API 31)
    find "$d/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar" ?\/>/d'
    resargs+=(-S "$d/res")
  fi
done
aapt package -f --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${resargs[@]}" \
  -F "$T/app.ap_" -m -J "$T/r-gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$T/r-gen/com/example/R.java"
javac -nowarn --release 17 -d "$T/classes" $(find "$T/r-gen" -name R.java)
