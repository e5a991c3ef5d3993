#!/usr/bin/env bash
# 1) unpacks the AARs that maven-dependency-plugin copied to target/aar-files{,-test}
# 2) puts their classes.jar (+ libs/*.jar) contents into target/classes (main) / target/test-classes (test)
# 3) compiles src/main/res + every AAR's res/ with Debian's aapt (v1) into R.java (app + all AAR
#    packages) and target/aapt/resources.ap_, which Robolectric loads via test_config.properties.
# Usage: aapt-package.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASEDIR="$1"
TARGET="$2"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
GEN="$TARGET/generated-sources/aapt"
APK_DIR="$TARGET/aapt"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }

unpack() { # <dir with *.aar> <unpack root> <classes dir> [dir with *.aar to skip]
  local src="$1" root="$2" classes="$3" skip="${4:-}"
  rm -rf "$root"; mkdir -p "$root" "$classes"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    [ -n "$skip" ] && [ -e "$skip/$(basename "$f")" ] && continue
    local d="$root/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # META-INF stays: its *.kotlin_module files give Kotlin the top-level functions of -ktx libraries
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$classes"; fi
    done
  done
}
unpack "$TARGET/aar-files" "$TARGET/aars" "$TARGET/classes"
# test scope = all AARs; only the test-only ones (androidx.test:monitor, ...) go to test-classes
unpack "$TARGET/aar-files-test" "$TARGET/aars-test" "$TARGET/test-classes" "$TARGET/aar-files"

# aapt v1 does not know the aapt2 shorthand <id name="x"/>: rewrite it in the unpacked copies.
find "$TARGET"/aars/*/res -path '*/values*' -name '*.xml' -print0 2>/dev/null \
  | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

rm -rf "$GEN" "$APK_DIR"
mkdir -p "$GEN" "$APK_DIR"
res_args=(-S "$BASEDIR/src/main/res")   # the first -S wins on conflicts; AARs are overlays
pkgs=()
for aar in "$TARGET"/aars/*/; do
  aar="${aar%/}"
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
  fi
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

"$AAPT" package -f -m \
  --auto-add-overlay \
  --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK_DIR/resources.ap_"
echo "aapt: wrote $APK_DIR/resources.ap_ and R.java for ${#pkgs[@]} AAR packages"
