#!/usr/bin/env bash
# Unpacks the support AARs' classes into target/classes (androidx.test's into target/aar-test-classes),
# makes R for the app and for each support package whose R the library classes name, the resource apk
# Robolectric reads, and the test_config.properties that points Robolectric at them.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf $T/aar-x $T/aar-test-classes $T/generated-sources/aapt $T/aapt
mkdir -p $T/aar-x $T/aar-test-classes $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt $T/aapt
RES=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d $T/aar-x/$name
  case $name in androidx.test*) dest=$T/aar-test-classes;; *) dest=$T/classes;; esac
  for jar in $T/aar-x/$name/classes.jar $T/aar-x/$name/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*' -d $dest || [ $? -eq 11 ]
  done
  if [ -d $T/aar-x/$name/res ] && [ -n "$(ls -A $T/aar-x/$name/res)" ]; then RES+=(-S $T/aar-x/$name/res); fi
done
EXTRA=android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat
EXTRA=$EXTRA:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview
mkdir -p src/main/res src/main/assets
aapt package -f -m --auto-add-overlay --custom-package com.example.kidproject --extra-packages $EXTRA \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/aapt/resources.ap_
android_custom_package=com.example.kidproject
PROPS
