#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources.

1. Unzips the classes of every .aar that target/libraries.txt lists (dependency:list) into
   target/classes, or target/test-classes for test scope, where kotlinc and surefire find them.
2. Runs Debian's aapt on src/main/res and the resources of the libraries that read their own
   resources at run time (copies, mended where aapt v1 refuses the shipped form), making the
   app's R.java and target/resources.ap_.
3. Writes one R.java per library package, with that library's symbols and the app's final ids.
4. Writes com/android/tools/test_config.properties, which Robolectric reads.
"""
import os, re, shutil, subprocess, zipfile

TARGET = "target"
APP_PACKAGE = "com.priverex.reelsvideodownloader"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# libraries whose resources no code of this app reads at run time
NO_RES = ("com.google.android.material:", "androidx.appcompat:", "androidx.constraintlayout:")


def libraries():
    for line in open(os.path.join(TARGET, "libraries.txt")):
        m = re.match(r"\s+([^:\s]+):([^:]+):(aar|jar):(?:[^:]+:)?([^:]+):(compile|provided|runtime|test):(\S+)", line)
        if m:
            yield m.group(1) + ":" + m.group(2), m.group(3), m.group(5), m.group(6)


def unpack(name, scope, path):
    out = os.path.join(TARGET, "aars", name.replace(":", "-"))
    if not os.path.isdir(out):
        with zipfile.ZipFile(path) as aar:
            aar.extractall(out)
    classes = os.path.join(TARGET, "test-classes" if scope == "test" else "classes")
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
    return out


def mend_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">\s*([-\d.]+%p?)\s*</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    macros = dict(re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'<macro\s+name="[^"]+">[^<]*</macro>', "", text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)

    def styleable(m):
        seen, kept = set(), []
        for attr in re.findall(r"<attr\b[^>]*?/>|<attr\b.*?</attr>", m.group(2), re.S):
            attr_name = re.search(r'name="([^"]+)"', attr).group(1)
            if attr_name in seen:
                continue
            seen.add(attr_name)
            if attr_name.startswith("android:"):
                attr = re.sub(r'\s+format="[^"]*"', "", attr)
            kept.append(attr)
        return m.group(1) + "".join(kept) + "</declare-styleable>"

    return re.sub(r"(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>", styleable, text, flags=re.S)


def copy_res(src, dst):
    for folder in sorted(os.listdir(src)):
        version = re.search(r"-v(\d+)", folder)
        if version and int(version.group(1)) >= 31:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            with open(os.path.join(src, folder, f), "rb") as fh:
                data = fh.read()
            if f.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = mend_values(text)
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"|<attr name="android:lStar"\s*/>', "", text)
                data = text.encode("utf-8")
            with open(os.path.join(dst, folder, f), "wb") as fh:
                fh.write(data)


def symbols(r_txt):
    table = {}
    for line in open(r_txt):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, table, ids):
    lines = ["package %s;" % package, "public final class R {"]
    for kind in sorted({k for k, _ in table}):
        lines.append("  public static final class %s {" % kind)
        for (k, name), (java_type, value) in sorted(table.items()):
            if k == kind:
                java_type, value = ids.get((k, name), (java_type, value))
                lines.append("    public static %s %s = %s%s;" % (java_type, name, "new int[]" if java_type == "int[]" else "", value))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(TARGET, "generated-sources", "r", *package.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as fh:
        fh.write("\n".join(lines) + "\n")


def main():
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    res_dirs, lib_r = [], {}
    shutil.rmtree(os.path.join(TARGET, "res-libs"), ignore_errors=True)
    for name, kind, scope, path in libraries():
        if kind != "aar":
            continue
        out = unpack(name, scope, path)
        manifest = open(os.path.join(out, "AndroidManifest.xml")).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        r_txt = os.path.join(out, "R.txt")
        if scope != "test" and os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            lib_r.setdefault(package, {}).update(symbols(r_txt))
        res = os.path.join(out, "res")
        if scope != "test" and os.path.isdir(res) and os.listdir(res) and not name.startswith(NO_RES):
            dst = os.path.join(TARGET, "res-libs", name.replace(":", "-"))
            copy_res(res, dst)
            res_dirs += ["-S", dst]
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", *res_dirs,
                    "-I", FRAMEWORK, "-J", gen, "-F", os.path.join(TARGET, "resources.ap_"),
                    "--output-text-symbols", TARGET, "--min-sdk-version", "21",
                    "--target-sdk-version", "33"], check=True)
    ids = symbols(os.path.join(TARGET, "R.txt"))
    for package, table in lib_r.items():
        if package != APP_PACKAGE:
            write_r(package, table, ids)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        base = os.path.abspath(".")
        fh.write("android_resource_apk=%s/target/resources.ap_\n" % base)
        fh.write("android_merged_manifest=%s/src/main/AndroidManifest.xml\n" % base)
        fh.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
