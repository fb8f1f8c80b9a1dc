#!/usr/bin/env python3
"""Compiles the app's resources with Debian's aapt (aapt1) for the Maven build.

Runs at generate-sources, after copy-dependencies has put every AAR in target/aars:
  1. unpacks each AAR's classes (classes.jar, libs/*.jar) into target/classes;
  2. copies each AAR's res and rewrites what aapt1 (Android 10) rejects: folders for API 30 and
     above, <macro> values, percentage dimens, framework attrs redefined with a format,
     android:lStar, inline aapt:attr, <id> shorthand, @id references ahead of their @+id;
  3. runs aapt over src/main/res and the libraries' res into target/resources.ap_;
  4. checks the committed R.java against the compiled table (res/values/public.xml pins it);
  5. writes one R.java per library package from its R.txt with the final values;
  6. writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
WORK = os.path.join(TARGET, "aapt")
GEN = os.path.join(TARGET, "generated-sources", "aapt")
CLASSES = os.path.join(TARGET, "classes")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_ALL = os.path.expanduser(
    "~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/"
    "android-all-15-robolectric-14663667-2.jar")
STAMP = os.path.join(WORK, "stamp")
ANDROID_NS = "http://schemas.android.com/apk/res/android"
AAPT_NS = "http://schemas.android.com/aapt"


def newest(paths):
    t = 0
    for p in paths:
        for f in glob.glob(os.path.join(p, "**"), recursive=True) if os.path.isdir(p) else [p]:
            if os.path.exists(f):
                t = max(t, os.path.getmtime(f))
    return t


def unpack(aars):
    libs = []
    os.makedirs(CLASSES, exist_ok=True)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(WORK, "aar", name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.exists(jar):
                subprocess.run(["unzip", "-qo", jar, "-d", CLASSES], check=True)
        package = re.search(r'package="([^"]+)"', open(os.path.join(dest, "AndroidManifest.xml")).read()).group(1)
        libs.append((name, dest, package))
    return libs


def api_level(folder):
    m = re.search(r"-v(\d+)", folder)
    return int(m.group(1)) if m else 0


def fix_res(res_dirs):
    """Rewrites the copied library res folders in place."""
    macros = {}
    for res in res_dirs:
        for d in os.listdir(res):
            if api_level(d) >= 30:
                shutil.rmtree(os.path.join(res, d))
        for f in glob.glob(os.path.join(res, "values*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[m.group(1)] = m.group(2)
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, "*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            orig = text
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
            text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", text)
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            if "/values" not in f:
                text = text.replace('"@id/', '"@+id/')
            if text != orig:
                open(f, "w", encoding="utf-8").write(text)
            if "<aapt:attr" in text:
                extract_inline(f, res)


def extract_inline(path, res):
    """Moves each inline <aapt:attr name="X"> child into a drawable of its own."""
    ET.register_namespace("android", ANDROID_NS)
    ET.register_namespace("aapt", AAPT_NS)
    tree = ET.parse(path)
    base = os.path.splitext(os.path.basename(path))[0]
    count = 0
    for parent in list(tree.iter()):
        for child in list(parent):
            if child.tag != "{%s}attr" % AAPT_NS:
                continue
            attr = child.get("name")
            inner = list(child)[0]
            count += 1
            name = "%s__inline_%d" % (base, count)
            os.makedirs(os.path.join(res, "drawable"), exist_ok=True)
            ET.ElementTree(inner).write(os.path.join(res, "drawable", name + ".xml"), encoding="utf-8", xml_declaration=True)
            prefix, local = attr.split(":")
            key = "{%s}%s" % (ANDROID_NS, local) if prefix == "android" else local
            parent.set(key, "@drawable/" + name)
            parent.remove(child)
    tree.write(path, encoding="utf-8", xml_declaration=True)


def read_symbols(path):
    """R.txt lines: 'int type name value' and 'int[] styleable name { ... }'."""
    ints, arrays = {}, {}
    if not os.path.exists(path):
        return ints, arrays
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        if parts[0] == "int":
            ints[(parts[1], parts[2])] = parts[3].strip()
        elif parts[0] == "int[]":
            arrays[parts[2]] = parts[3].strip()
    return ints, arrays


def framework_attrs():
    out = subprocess.run(["javap", "-constants", "-classpath", ANDROID_ALL, "android.R$attr"],
                         capture_output=True, text=True, check=True).stdout
    return {m.group(1): int(m.group(2)) for m in re.finditer(r"int (\w+) = (-?\d+);", out)}


def write_library_r(libs, final):
    fw = framework_attrs()
    ints, _ = final
    shutil.rmtree(GEN, ignore_errors=True)
    done = set()
    for name, dest, package in libs:
        lib_ints, lib_arrays = read_symbols(os.path.join(dest, "R.txt"))
        if package in done or not (lib_ints or lib_arrays) or package == "jp.valtavex.quick":
            continue
        done.add(package)
        types = {}
        for (typ, field), _ in lib_ints.items():
            if typ != "styleable":
                types.setdefault(typ, []).append("    public static final int %s = %s;" % (field, ints.get((typ, field), "0")))
        # Each "int styleable S_attr" belongs to the longest styleable S it starts with; its index
        # is recomputed from the attrs' final ids, sorted as aapt sorts them.
        members = {s: [] for s in lib_arrays}
        for (typ, field) in lib_ints:
            if typ == "styleable":
                owner = max((s for s in lib_arrays if field.startswith(s + "_")), key=len, default=None)
                if owner:
                    members[owner].append(field[len(owner) + 1:])
        styleable = []
        for sname, attrs in members.items():
            resolved = []
            for a in attrs:
                if a.startswith("android_") and a[8:] in fw:
                    resolved.append((fw[a[8:]], a))
                elif ("attr", a) in ints:
                    resolved.append((int(ints[("attr", a)], 16), a))
                else:
                    sys.exit("aapt_build: no id for attr %s of styleable %s" % (a, sname))
            resolved.sort()
            styleable.append("    public static final int[] %s = { %s };" % (sname, ", ".join("0x%08x" % i for i, _ in resolved)))
            for idx, (_, a) in enumerate(resolved):
                styleable.append("    public static final int %s_%s = %d;" % (sname, a, idx))
        if styleable:
            types["styleable"] = styleable
        body = ["package %s;" % package, "", "public final class R {"]
        for typ, lines in sorted(types.items()):
            body += ["  public static final class %s {" % typ] + lines + ["  }"]
        body.append("}")
        out = os.path.join(GEN, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        open(out, "w", encoding="utf-8").write("\n".join(body) + "\n")


def check_app_r(final):
    ints, _ = final
    text = open(os.path.join(ROOT, "src/main/java/jp/valtavex/quick/R.java"), encoding="utf-8").read()
    wrong = []
    for cls in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", text, re.S):
        for m in re.finditer(r"int (\S+) = (\d+);", cls.group(2)):
            got = ints.get((cls.group(1), m.group(1)))
            if got is None or int(got, 16) != int(m.group(2)):
                wrong.append("R.%s.%s: R.java %s, compiled %s" % (cls.group(1), m.group(1), m.group(2),
                                                               got and int(got, 16)))
    if wrong:
        sys.exit("aapt_build: the compiled table disagrees with R.java:\n  " + "\n  ".join(wrong))


def main():
    aars = sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar")))
    inputs = [APP_RES, MANIFEST, os.path.abspath(__file__)] + aars
    if os.path.exists(STAMP) and os.path.getmtime(STAMP) >= newest(inputs) and os.path.isdir(GEN):
        return
    shutil.rmtree(WORK, ignore_errors=True)
    libs = unpack(aars)
    res_dirs = []
    for name, dest, package in libs:
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    fix_res(res_dirs)
    gen = os.path.join(WORK, "gen")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", APP_RES]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--output-text-symbols", gen, "-F", APK]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.exit("aapt failed:\n" + r.stderr[-20000:])
    final = read_symbols(os.path.join(gen, "R.txt"))
    check_app_r(final)
    write_library_r(libs, final)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=jp.valtavex.quick\n"
                % (APK, MANIFEST))
    open(STAMP, "w").close()


if __name__ == "__main__":
    main()
