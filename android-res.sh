#!/usr/bin/env bash
# Unpacks the AARs that Maven copied and, for the main build, makes R and the resource package
# with Debian's aapt.
#   android-res.sh main <framework-res.apk>   AARs of target/aars/main into target/classes, then aapt
#   android-res.sh test                       AARs of target/aars/test into target/test-classes
set -euo pipefail
cd "$(dirname "$0")"
kind=$1
target=target
classes=$target/classes
[ "$kind" = test ] && classes=$target/test-classes
mkdir -p "$classes"

res_dirs=()
packages=()
for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (abs=$(realpath "$aar") && cd "$dir" && jar xf "$abs")
        # aapt v1 reads no AAPT2 <id name="x"/>
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then (abs=$(realpath "$jar") && cd "$classes" && jar xf "$abs"); fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$classes/META-INF"
[ "$kind" = main ] || exit 0

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$extra" -I "$2" -J "$target/generated-sources/r" -F "$target/resources.ap_"
