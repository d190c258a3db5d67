#!/usr/bin/env bash
# The Android step of the Maven build (generate-sources): puts the AARs' classes on the class path, runs Debian's
# aapt over the app's and the AARs' resources (writing R and the resource apk that Robolectric reads), and builds
# the native player stand-in (stubs/native) with gcc.
# Usage: tools/build-android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes; gen=$target/generated-sources/r; aars=$target/aar-unpacked
mkdir -p "$classes" "$gen" "$aars" "$target/native" "$target/test-classes/com/android/tools"

res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    rm -rf "$classes/META-INF"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    values=$dir/res/values/values.xml
    # three things in the AARs' values that aapt v1 can't read
    [ -f "$values" ] && perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{ my ($o,$b,$c)=($1,$2,$3); my %seen;
            $b =~ s/(\s*<attr[^>]*?name="([^"]+)"[^>]*?(?:\/>|>.*?<\/attr>))/$seen{$2}++ ? "" : $1/gse; "$o$b$c" }gse;
        s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;' "$values"
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" \
    "${res_args[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.selmelin.MrCam
PROPS

jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libPlayer.so" \
    "$root/stubs/native/player.c" -lpthread

echo "$(tr ':' '\n' < "$target/jars.txt" | grep '\.jar$' | paste -sd:):$classes" > "$target/classpath.txt"
