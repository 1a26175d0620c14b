#!/usr/bin/env bash
# Android build steps Maven has no plugin for (there is no Android SDK here). exec-maven-plugin
# runs it in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/main
# (compile+runtime scope) and target/aar/test (test scope only).
#   1. unzip each AAR; its classes.jar (+ libs/*.jar) go into target/classes (main AARs) or
#      target/test-classes (test AARs), so the compile and test class paths see them;
#   2. Debian's aapt package (Android 10) links src/main/res + every AAR's res (+ assets) against
#      the API-29 framework-res.apk into target/android/resources.ap_ and the symbol table R.txt:
#      with aapt2 by default, or with aapt v1 (AAPT_MODE=aapt; AAR res is then first rewritten
#      where aapt2-era syntax trips aapt v1, see normalize_res);
#   3. R.java for the app (all symbols) and for every library package (the symbols of its own
#      R.txt, with the app's final ids) into target/generated-sources/r;
#   4. com/android/tools/test_config.properties so Robolectric (binary resources) loads the apk.
# Usage: android-prepare.sh BASEDIR TARGETDIR [FRAMEWORK_RES_APK]
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd)
mkdir -p "${2:?target dir}" && TARGET=$(cd "$2" && pwd)
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
AAPT_MODE=${AAPT_MODE:-aapt2}   # aapt2 (default) or aapt (v1); both from Debian's aapt package
AAPT=${AAPT:-aapt}
AAPT2=${AAPT2:-aapt2}
HERE=$(cd "$(dirname "$0")" && pwd)
MANIFEST=$BASE/src/main/AndroidManifest.xml
OUT=$TARGET/android
GEN=$TARGET/generated-sources/r

die() { echo "android-prepare: $*" >&2; exit 1; }
for tool in "$AAPT_MODE" unzip awk sed; do
  command -v "$tool" >/dev/null || die "'$tool' not found; run: bash scripts/install-android-tools.sh"
done
[ -f "$FRAMEWORK" ] || die "$FRAMEWORK not found; run: bash scripts/install-android-tools.sh"
[ -f "$MANIFEST" ] || die "$MANIFEST not found"
mkdir -p "$OUT" "$TARGET/classes" "$TARGET/test-classes"

# (aapt v1 only) aapt v1 rejects three things aapt2-built AARs contain:
#  - <id name="x"/> in values (it wants <item type="id" name="x"/>);
#  - <attr name="android:foo" format="..."/> inside a declare-styleable ("already defined");
#  - "@id/x" in a layout before the "@+id/x" that defines it (forward reference).
normalize_res() { # $1 = a res directory (a copy we own)
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id[[:space:]]\+name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

# --- 0. the sources to compile: src/main/java and stubs/java, less scripts/excluded-sources.txt ----
# (OU7_SOURCES=all keeps only its first part, the other copies: scripts/compile-all.sh)
SRC=$TARGET/compile-src
rm -rf "$SRC" && mkdir -p "$SRC"
cp -al "$BASE/src/main/java/." "$SRC/"
if [ -d "$BASE/stubs/java" ]; then cp -al "$BASE/stubs/java/." "$SRC/"; fi
while IFS= read -r line; do
  case "$line" in
    "# Not compiling yet"*) [ "${OU7_SOURCES:-build}" = all ] && break ;;
    ""|"#"*) ;;
    *) (cd "$SRC" && for f in $line; do rm -rf -- "$f"; done) ;;
  esac
done < "$HERE/excluded-sources.txt"

# --- 1. AARs: unzip once, copy classes every run ---------------------------------------------------
# daimajia SwipeLayout 1.2.0 was built against the old support library (android.support.v4
# ViewDragHelper, ViewCompat, GravityCompat), which is not on this class path: its classes.jar is
# jetified once (AndroidX names, jetifier-processor's default map), the processor's class path
# resolved by a nested Maven run.
jetify() { # $1 = a jar, rewritten in place
  local w=$TARGET/jetifier
  mkdir -p "$w"
  cat > "$w/pom.xml" <<'EOF'
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
  <groupId>local</groupId><artifactId>jetify</artifactId><version>1</version>
  <dependencies><dependency><groupId>com.android.tools.build.jetifier</groupId><artifactId>jetifier-processor</artifactId><version>1.0.0-beta10</version></dependency></dependencies>
</project>
EOF
  cat > "$w/Jetify.java" <<'EOF'
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

/** Jetify IN OUT: IN's android.support references as AndroidX, into OUT. */
public class Jetify {
    public static void main(String[] a) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
            .transform(Set.of(new FileMapping(new File(a[0]), new File(a[1]))), true);
    }
}
EOF
  mvn -B -q -f "$w/pom.xml" dependency:build-classpath -Dmdep.outputFile="$w/cp.txt" >&2
  java -cp "$(cat "$w/cp.txt")" "$w/Jetify.java" "$1" "$w/out.jar" && mv "$w/out.jar" "$1"
}
explode() { # $1 = main|test, $2 = class output dir
  local aar dir jar
  for aar in "$TARGET/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir" && touch "$dir/.done"
    fi
    case ${dir##*/} in com.daimajia.swipelayout.library-*)
      [ "$dir/.jetified" -nt "$dir/.done" ] || { jetify "$dir/classes.jar" && touch "$dir/.jetified"; } ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
explode main "$TARGET/classes"
explode test "$TARGET/test-classes"

# --- 2. resources -------------------------------------------------------------------------------------
manifest_package() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'; }
APP_PKG=$(manifest_package "$MANIFEST")
[ -n "$APP_PKG" ] || die "no package= in $MANIFEST"
LIB_RES=()
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
for dir in "$TARGET"/aar/main/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then LIB_RES+=("$dir"); fi
  if [ -d "$dir/assets" ]; then ASSET_ARGS+=(-A "$dir/assets"); fi
done

if [ "$AAPT_MODE" = aapt2 ]; then
  # aapt2 (same Debian package, Android 10) reads aapt2-built AAR res as is. Overlays (-R): the
  # last one given wins, so libraries first (by file name), the app last.
  mkdir -p "$OUT/flat"
  LINK_ARGS=()
  for dir in "${LIB_RES[@]}"; do
    z="$OUT/flat/$(basename "$dir").zip"
    [ -f "$z" ] && [ "$z" -nt "$dir/.done" ] || "$AAPT2" compile --dir "$dir/res" -o "$z"
    LINK_ARGS+=(-R "$z")
  done
  if [ -d "$BASE/src/main/res" ]; then
    rm -f "$OUT/flat/app.zip"
    "$AAPT2" compile --dir "$BASE/src/main/res" -o "$OUT/flat/app.zip"
    LINK_ARGS+=(-R "$OUT/flat/app.zip")
  fi
  "$AAPT2" link --auto-add-overlay -I "$FRAMEWORK" --manifest "$MANIFEST" "${LINK_ARGS[@]}" \
    "${ASSET_ARGS[@]}" --output-text-symbols "$OUT/R.txt" -o "$OUT/resources.ap_"
else
  # aapt v1: -S order is priority (first wins): the app first, then the libraries by file name.
  RES_ARGS=()
  rm -rf "$OUT/app-res"
  if [ -d "$BASE/src/main/res" ]; then
    cp -r "$BASE/src/main/res" "$OUT/app-res" && normalize_res "$OUT/app-res"
    RES_ARGS+=(-S "$OUT/app-res")
  fi
  for dir in "${LIB_RES[@]}"; do
    [ -f "$dir/.v1" ] || { normalize_res "$dir/res" && touch "$dir/.v1"; }
    RES_ARGS+=(-S "$dir/res")
  done
  # (aapt writes R.txt only beside an R.java of its own: -m -J to a scratch dir, unused)
  rm -rf "$OUT/aapt-gen" && mkdir -p "$OUT/aapt-gen"
  "$AAPT" package -f --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" -I "$FRAMEWORK" \
    -m -J "$OUT/aapt-gen" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
fi

# --- 3. R classes ------------------------------------------------------------------------------------
rm -rf "$GEN" && mkdir -p "$GEN"
write_r() { # $1 = package, $2 = symbols it needs
  local d="$GEN/${1//.//}"
  mkdir -p "$d" && awk -v pkg="$1" -f "$HERE/r-from-symbols.awk" "$OUT/R.txt" "$2" > "$d/R.java"
}
write_r "$APP_PKG" "$OUT/R.txt"
n=0
for dir in "$TARGET"/aar/main/*/; do
  dir=${dir%/}
  [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ] || continue  # empty R.txt: code uses no R
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  if [ -f "$GEN/${pkg//.//}/R.java" ]; then   # two AARs, one package: take the union
    cat "$dir/R.txt" >> "$OUT/$pkg.R.txt"
  else
    cp "$dir/R.txt" "$OUT/$pkg.R.txt"; n=$((n + 1))
  fi
  write_r "$pkg" "$OUT/$pkg.R.txt"
done

# --- 4. Robolectric build-system config (read from the test class path) ------------------------------
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
EOF
echo "android-prepare ($AAPT_MODE): ${#LIB_RES[@]} library res dirs -> $OUT/resources.ap_; R for $APP_PKG + $n library packages"
