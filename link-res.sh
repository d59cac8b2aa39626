#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and links the app's resources with theirs into R and target/resources.ap_
# with Debian's aapt (no Android Gradle plugin here).
set -e
cd target
mkdir -p classes generated-sources/r
for aar in aar/*/*.aar; do
    dir=$(dirname "$aar")
    [ -f "$dir/AndroidManifest.xml" ] || unzip -qo "$aar" -d "$dir"
done
for jar in aar/*/classes.jar aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qn "$jar" -d classes -x 'META-INF/*'
done
# aapt v1 rejects three forms these AARs use
sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' aar/*/res/values/values.xml 2>/dev/null || true
sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' aar/*/res/values/values.xml 2>/dev/null || true
for d in aar/*/res/layout* aar/*/res/xml*; do
    [ -d "$d" ] && sed -i 's/"@id\//"@+id\//g' "$d"/*.xml
done
res=() packages=()
for dir in aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d ../src/main/assets ] && assets=(-A ../src/main/assets)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$extra"
