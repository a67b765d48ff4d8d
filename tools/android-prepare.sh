#!/usr/bin/env bash
# Run by Maven (antrun, phase generate-sources). Args: <basedir> <build dir>
# Needs: unzip, aapt2 (Debian package aapt), /usr/share/android-framework-res/framework-res.apk
#        (Debian package android-framework-res), and target/aar-main.txt / target/aar-test.txt
#        written by maven-dependency-plugin:build-classpath (':'-separated .aar paths).
# 1. unpacks every AAR to target/aar/{main,test}/<last groupId part>.<artifactId>-<version>, puts its classes.jar
#    (and libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs)
# 2. aapt2-compiles every AAR's res/ and src/main/res, links them against framework-res.apk into
#    target/resources.ap_ (with src/main/assets) and writes R.java for the app package and for
#    every library package whose R.txt is not empty (target/generated-sources/r)
# 3. writes com/android/tools/test_config.properties (Robolectric binary resources) to target/test-classes
set -euo pipefail
BASE=$1
T=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN=$BASE/src/main
GEN=$T/generated-sources/r

for tool in aapt2 unzip; do
  command -v "$tool" >/dev/null || { echo "android-prepare: $tool missing (apt-get install aapt unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$T/aar" "$T/aapt" "$GEN"
mkdir -p "$T/aar/main" "$T/aar/test" "$T/aapt" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

aars() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep '\.aar$' || true; }
MAIN_AARS=$(aars "$T/aar-main.txt")
TEST_AARS=$(aars "$T/aar-test.txt")

# $1 .aar path, $2 unpack root, $3 where its classes go
unpack() {
  local f=$1 d
  d=$2/$(basename "$(dirname "$(dirname "$(dirname "$f")")")").$(basename "$f" .aar)   # <last groupId part>.<artifactId>-<version>
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$3" -x 'META-INF/*'; fi
  for j in "$d"/libs/*.jar; do
    if [ -e "$j" ]; then unzip -qo "$j" -d "$3" -x 'META-INF/*'; fi
  done
}
for f in $MAIN_AARS; do unpack "$f" "$T/aar/main" "$T/classes"; done
for f in $TEST_AARS; do
  grep -qxF "$f" <<<"$MAIN_AARS" || unpack "$f" "$T/aar/test" "$T/test-classes"
done

# resources: libraries as overlays (a later -R wins), the app last so that it overrides them all
LINK_ARGS=()
PKGS=()
for d in "$T"/aar/main/*; do
  [ -d "$d" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # a library whose R.txt is not empty has code that reads its own <package>.R class
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/aapt/$(basename "$d").zip"
    LINK_ARGS+=(-R "$T/aapt/$(basename "$d").zip")
  fi
done
aapt2 compile --dir "$MAIN/res" -o "$T/aapt/app.zip"
LINK_ARGS+=(-R "$T/aapt/app.zip")
if [ ${#PKGS[@]} -gt 0 ]; then LINK_ARGS+=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")"); fi
if [ -d "$MAIN/assets" ]; then LINK_ARGS+=(-A "$MAIN/assets"); fi
aapt2 link -I "$FRAMEWORK_RES" --manifest "$MAIN/AndroidManifest.xml" --auto-add-overlay --warn-manifest-validation \
  --java "$GEN" -o "$T/resources.ap_" "${LINK_ARGS[@]}"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAIN/AndroidManifest.xml" | head -n 1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MAIN/AndroidManifest.xml
android_merged_resources=$MAIN/res
android_merged_assets=$MAIN/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
