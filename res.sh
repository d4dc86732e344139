#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR libraries' classes, links the resources with aapt2 and
# writes R for the app and for each library package (their nested classes extend the app's).
set -euo pipefail
T=target
rm -rf $T/classes $T/test-classes $T/generated-sources/r $T/res
mkdir -p $T/classes $T/generated-sources/r $T/res
links=() pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/res/$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes
    done
    if [ -d "$d/res" ]; then
        aapt2 compile --dir "$d/res" -o "$d.zip"
        links+=(-R "$d.zip")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/app.ap_ --manifest src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    --auto-add-overlay --java $T/generated-sources/r "${links[@]}" -R $T/res/app.zip
R=$T/generated-sources/r/com/belnorex/community/R.java
sed -i 's/public static final class/public static class/' $R
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    f=$T/generated-sources/r/${p//.//}/R.java
    [ "$f" = "$R" ] && continue
    mkdir -p "$(dirname "$f")"
    { echo "package $p;"; echo "public final class R {"
      grep -o 'public static class [a-z_]*' $R | awk '{print "    public static class " $4 " extends com.belnorex.community.R." $4 " {}"}'
      echo "}"; } > "$f"
done
