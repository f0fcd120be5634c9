#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs listed in target/aars.txt into target/classes,
# compiles the resources with Debian's aapt into target/app.apk (the libraries' R classes into
# target/generated-sources/r; the app's R is the checked-in R.java) and tells Robolectric where they are.
set -euo pipefail
t=target gen=target/generated-sources/r
rm -rf $t/aar $gen
mkdir -p $t/aar $gen $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res) pkgs=() n=0
for aar in $(tr ':' ' ' < $t/aars.txt); do
  d=$t/aar/$((n++))
  unzip -qo "$aar" -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi; done
  [ -d $d/res ] || continue
  # aapt v1 fix-ups on the libraries' resources
  find $d/res -path '*/values*' -name '*.xml' -exec sed -E -i -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S $d/res)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
done
# R classes only for the packages whose R some library class names
refs=$(grep -rhoaE '[A-Za-z0-9_/]+/R\$' $t/classes | sort -u)
extra=$(for p in "${pkgs[@]}"; do if grep -qxF "${p//.//}/R\$" <<< "$refs"; then echo "$p"; fi; done | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$extra" \
  -J $gen --output-text-symbols $t -F $t/app.apk
rm -f $gen/com/zalbebex/tracker/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalbebex.tracker
EOF
