#!/bin/bash
# Does what the Android build would do before javac: unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (the main ones in target/classes, the test ones
# in target/test-aar-classes) and links the app's, Capacitor's and the AARs' resources with
# Debian's aapt into R.java (target/generated-sources/r) and a resource APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
capacitor=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $capacitor/res)
rm -rf target/aar target/assets target/generated-sources/r
mkdir -p target/aar target/assets target/generated-sources/r target/classes target/test-aar-classes
cp -r $capacitor/assets/. target/assets/
for scope in main test; do
  classes=target/classes
  [ $scope = test ] && classes=target/test-aar-classes
  for aar in target/aars/$scope/*.aar; do
    out=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$out"
    if [ -f "$out/classes.jar" ]; then unzip -qo "$out/classes.jar" -d $classes; fi
    if [ -d "$out/assets" ]; then cp -r "$out/assets/." target/assets/; fi
    if [ -d "$out/res" ] && [ $scope = main ]; then
      # This aapt reads no <id name="x"/>: it takes the older form of the same declaration.
      find "$out/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$out/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A target/assets \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages com.getcapacitor.android:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.coordinatorlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
