#!/usr/bin/env bash
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml); not meant to be run by hand.
#
# Turns the androidx AARs that Maven resolved (lists written by dependency:build-classpath) into
# what javac, aapt and Robolectric need:
#   1. classes.jar (and libs/*.jar) of every compile/runtime-scope AAR -> unpacked into
#      target/classes, which is on the compile and the test class path;
#      classes of test-only AARs (androidx.test:monitor, ...) -> unpacked into target/test-classes.
#   2. aapt (1) over src/main/res plus the res/ folder of every compile/runtime-scope AAR:
#      -> one resource APK (resources.arsc + binary XML + manifest) for Robolectric,
#      -> R.java for the app package and for every --extra-packages package
#         (the package of every AAR that has resources, plus the app's own extra packages).
#
# Inputs (environment, all set by the pom):
#   AAPT, ANDROID_FRAMEWORK_RES, MAIN_AAR_LIST, ALL_AAR_LIST, AAR_WORK_DIR, CLASSES_DIR,
#   TEST_CLASSES_DIR, MANIFEST, RES_DIR, ASSETS_DIR, R_JAVA_DIR, RESOURCE_APK, APP_EXTRA_PACKAGES
set -euo pipefail

: "${AAPT:=aapt}"
: "${ANDROID_FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
for v in MAIN_AAR_LIST ALL_AAR_LIST AAR_WORK_DIR CLASSES_DIR TEST_CLASSES_DIR MANIFEST RES_DIR \
         R_JAVA_DIR RESOURCE_APK; do
  [ -n "${!v:-}" ] || { echo "android-resources.sh: $v is not set" >&2; exit 2; }
done

die() { echo "android-resources.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null 2>&1 ||
  die "'$AAPT' not found. Install it first: apt-get install -y aapt android-framework-res unzip"
[ -f "$ANDROID_FRAMEWORK_RES" ] ||
  die "$ANDROID_FRAMEWORK_RES not found. Install it first: apt-get install -y android-framework-res"
command -v unzip >/dev/null 2>&1 || die "unzip not found: apt-get install -y unzip"

# dependency:build-classpath writes one line of paths joined by ':' (in Maven's resolution order:
# direct dependencies first, then theirs; this order is also the resource overlay order below).
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^[[:space:]]*$/d' || true; }
mapfile -t main_aars < <(read_list "$MAIN_AAR_LIST")
mapfile -t all_aars < <(read_list "$ALL_AAR_LIST")

manifest_package() {
  # package="..." of an AAR's (text) AndroidManifest.xml
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}

# Every file unpacked into a class folder is listed in $UNPACKED, so that the next run can remove
# it first: otherwise classes of an AAR that is no longer a dependency (or of an old version)
# would stay in target/classes until `mvn clean`.
UNPACKED="$AAR_WORK_DIR/unpacked-files.txt"
unpack_classes() { # $1 = unpacked AAR dir, $2 = target class dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$2"
    unzip -Z1 "$jar" | grep -v '/$' | sed "s#^#$2/#" >> "$UNPACKED"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

if [ -f "$UNPACKED" ]; then
  while IFS= read -r f; do rm -f -- "$f"; done < "$UNPACKED"
  for d in "$CLASSES_DIR" "$TEST_CLASSES_DIR"; do
    [ -d "$d" ] && find "$d" -mindepth 1 -type d -empty -delete
  done
fi
rm -rf "$AAR_WORK_DIR/main" "$AAR_WORK_DIR/test" "$R_JAVA_DIR" "$UNPACKED"
mkdir -p "$AAR_WORK_DIR/main" "$AAR_WORK_DIR/test" "$R_JAVA_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR" \
         "$(dirname "$RESOURCE_APK")"

app_package=$(manifest_package "$MANIFEST")
[ -n "$app_package" ] || die "no package=\"...\" in $MANIFEST"

res_args=(-S "$RES_DIR")          # the app's own resources come first: the first -S wins
asset_args=()
[ -n "${ASSETS_DIR:-}" ] && [ -d "$ASSETS_DIR" ] && asset_args+=(-A "$ASSETS_DIR")
extra_packages=()
declare -A seen_pkg=(["$app_package"]=1)
declare -A is_main=()

i=0
for aar in "${main_aars[@]}"; do
  is_main["$aar"]=1
  i=$((i + 1))
  dir="$AAR_WORK_DIR/main/$(printf '%02d' "$i")-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$CLASSES_DIR"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # AARs built by aapt2-era tools write ids as <id name="x"/>, which aapt 1 rejects
    # ("Found tag id where item is expected"); <item type="id" name="x"/> means the same.
    find "$dir/res" -path '*/values*/*.xml' -type f -exec \
      sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    asset_args+=(-A "$dir/assets")
  fi
  # A library whose R.txt is not empty may have code that reads its own R class: give it one.
  # (A superset: in this build's bytecode only appcompat, appcompat.resources, core, fragment,
  # recyclerview, savedstate, lifecycle.runtime and lifecycle.viewmodel read their R.)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ -z "${seen_pkg[$pkg]:-}" ]; then
      seen_pkg["$pkg"]=1
      extra_packages+=("$pkg")
    fi
  fi
done

# AARs that only the tests see (androidx.test:monitor, espresso-idling-resource, ...):
# classes only, into target/test-classes; their resources stay out of the app's table.
n_test=0
for aar in "${all_aars[@]}"; do
  [ -n "${is_main[$aar]:-}" ] && continue
  n_test=$((n_test + 1))
  dir="$AAR_WORK_DIR/test/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" "$TEST_CLASSES_DIR"
done

IFS=':' read -r -a app_extra <<< "${APP_EXTRA_PACKAGES:-}"
for pkg in "${app_extra[@]}"; do
  [ -n "$pkg" ] && [ -z "${seen_pkg[$pkg]:-}" ] && { seen_pkg["$pkg"]=1; extra_packages+=("$pkg"); }
done
extra=$(IFS=':'; echo "${extra_packages[*]}")
extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")

echo "android-resources.sh: ${#main_aars[@]} AARs for the app, $n_test for the tests only"
echo "android-resources.sh: aapt over $(( ${#res_args[@]} / 2 )) res folders; R for $app_package:$extra"

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$ANDROID_FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$R_JAVA_DIR" \
  --output-text-symbols "$(dirname "$RESOURCE_APK")" \
  -F "$RESOURCE_APK" \
  "${extra_args[@]}"

echo "android-resources.sh: wrote $RESOURCE_APK and $(find "$R_JAVA_DIR" -name R.java | wc -l) R.java files"
