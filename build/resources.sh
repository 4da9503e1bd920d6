#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes, or target/test-classes for test-only ones) and runs Debian's aapt
# once over the app's and the AARs' resources: it writes R.java for the app and every library
# package, and target/app.ap_ (resources and assets) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=()
packages=()
for aar in "$T"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out="$T/classes"
    [ "$scope" = test ] && out="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ "$scope" != test ]; then
        # aapt v1 does not know some newer resource syntax: rewrite it in the unpacked copy.
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" name="(android:[A-Za-z]+)"#<attr name="\1"#g' \
            -e 's#"@id/#"@+id/#g'
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    -F "$T/app.ap_" \
    --extra-packages "$extra"
