#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path, and makes R and the resource package with Debian's aapt.
set -euo pipefail
t=target
res=() pkgs=()
for kind in main test; do
  classes=$t/classes; [ $kind = test ] && classes=$t/test-classes
  mkdir -p "$classes"
  for a in "$t/aar/$kind"/*.aar; do
    d=$t/aars/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$classes"; fi
    done
    [ $kind = main ] || continue
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    [ -d "$d/res" ] || continue
    # aapt v1 reads neither <id name=…/>, nor a format on an android: attr, nor a forward "@id/…"
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' \
      -e 's|"@id/|"@+id/|g' {} +
    res+=(-S "$d/res")
  done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mobile.androidapprecharge
EOF
