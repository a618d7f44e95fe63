#!/usr/bin/env bash
# Compiles the app's res/ together with the res/ of every AAR dependency with Debian's aapt (aapt1)
# against the API-29 framework-res.apk. Produces R.java for the app package and for every library
# package (--extra-packages, same ids everywhere) and a resources apk for Robolectric.
#
# usage: aapt.sh <manifest> <app-res-dir> <aar-list-file> <unpacked-aar-dir> <out-dir> <gen-src-dir> <framework-res.apk>
#   aar-list-file: ':'-separated .aar paths in Maven's dependency order (dependency:build-classpath);
#                  aapt gives the first -S that defines a resource precedence: app res first, then AARs.
set -euo pipefail
MANIFEST=$1 APP_RES=$2 AAR_LIST=$3 AARS=$4 OUT=$5 GEN=$6 FRAMEWORK=$7
AAPT=${AAPT:-aapt}

rm -rf "$OUT/res" "$GEN"
mkdir -p "$OUT/res" "$GEN"

S=(-S "$APP_RES")
PKGS=(com.kwad.sdk com.bun.miitmdid)  # the app code imports its R from these too
IFS=":" read -r -a AAR_FILES < "$AAR_LIST" || true
for aar in "${AAR_FILES[@]}"; do
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$AARS/$name"
  [ -d "$dir" ] || { echo "aapt.sh: $aar is not unpacked in $AARS" >&2; exit 1; }
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  cp -r "$dir/res" "$OUT/res/$name"          # normalise a copy, never the unpacked AAR
  S+=(-S "$OUT/res/$name")
done

# ---- normalise aapt2-era library resources for aapt1 + the API-29 framework --------------------
# (1) qualifier dirs for API 30+ (values-v31, color-v31, values-v34, ...) use framework resources
#     that the API-29 framework-res.apk lacks (@android:color/system_*, android:lStar; material >= 1.5).
find "$OUT/res" -mindepth 2 -maxdepth 2 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])$' \
  -prune -exec rm -rf {} +
# (2) <id name="x"/> (aapt2 shorthand; lifecycle >= 2.3, savedstate >= 1.1) -> <item type="id" .../>
# (3) <attr name="android:x" format="..."/> in a declare-styleable (constraintlayout >= 2.1): aapt1
#     takes the format as a redefinition of the framework attr -> drop the format.
# (4) <dimen>30%</dimen> (material >= 1.5): aapt1 accepts a fraction only with format="fraction".
# (5) <attr name="android:lStar"/> (API 31, androidx.core >= 1.7 ColorStateListItem) -> dropped here,
#     R field aliased after aapt (see end).
find "$OUT/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d' \
  {} +
find "$OUT/res" -path '*/color*' -name '*.xml' -exec sed -i -E 's#[[:space:]]android:lStar="[^"]*"##g' {} +
# (6) <macro name="x">value</macro> (aapt2-only; material >= 1.7): inline every @macro/x, drop macros.
MACROS_SED="$OUT/macros.sed"
{ grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$OUT/res" || true; } \
  | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' \
  | while IFS=$'\t' read -r name value; do
      v=$(printf '%s' "$value" | sed -e 's/[#&\\]/\\&/g')
      printf 's#@macro/%s([^A-Za-z0-9_]|$)#%s\\1#g\n' "$name" "$v"
    done > "$MACROS_SED"
if [ -s "$MACROS_SED" ]; then
  for pass in 1 2; do   # a macro may name another macro
    { grep -rlE '@macro/' "$OUT/res" || true; } | xargs -r sed -i -E -f "$MACROS_SED"
  done
  find "$OUT/res" -path '*/values*' -name '*.xml' -exec sed -i -E '/<macro name="[^"]+">[^<]*<\/macro>/d' {} +
fi
# (7) aapt2 lets a layout use @id/x before the @+id/x that defines it (material's layouts do);
#     aapt1 does not -> declare every @+id up front, as aapt2 does implicitly.
mkdir -p "$OUT/res/zz-ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$APP_RES" "$OUT/res" || true; } | sed 's#@+id/##' | sort -u \
    | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$OUT/res/zz-ids/values/ids.xml"
S+=(-S "$OUT/res/zz-ids")

EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${S[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# (5, cont.) androidx.core >= 1.7's ColorStateListInflaterCompat reads
# R.styleable.ColorStateListItem_android_lStar: alias it to the app-namespace lStar index.
{ grep -rlE 'int ColorStateListItem_lStar[[:space:]]*=' "$GEN" || true; } | while read -r r; do
  if ! grep -qE 'int ColorStateListItem_android_lStar[[:space:]]*=' "$r"; then
    sed -i -E 's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([^;]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' "$r"
  fi
done
