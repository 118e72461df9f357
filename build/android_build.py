#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources, from the project root).

1. Unpacks each AAR's classes.jar and libs/*.jar into target/classes (target/test-aars into target/test-classes).
2. Merges the permissions and <application> children of the library manifests into the app's manifest.
3. Compiles each AAR's res/ and src/main/res with aapt2 and links them against the framework's resources,
   giving every resource named in the committed R.java its committed id (--stable-ids), and checks that.
4. Writes one R class per library package from the linked R.txt, and Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

APP_PACKAGE = "com.obvivia.vehicledunia"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
TARGET = "target"
APP_R = "src/main/java/com/obvivia/vehicledunia/R.java"


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit("failed: %s\n%s%s" % (" ".join(cmd), result.stdout, result.stderr))
    return result.stdout


def newer(out, src):
    return os.path.exists(out) and os.path.getmtime(out) >= os.path.getmtime(src)


def unpack_classes(aar, classes_dir):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as inner:
                    for member in inner.namelist():
                        if not member.startswith("META-INF/") or member.endswith(".kotlin_module"):
                            inner.extract(member, classes_dir)


def explode(aar):
    """Unzips an AAR once into target/aar/<name>; returns that folder."""
    name = os.path.basename(aar)[:-4]
    folder = os.path.join(TARGET, "aar", name)
    stamp = os.path.join(folder, ".stamp")
    if not newer(stamp, aar):
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(folder)
        open(stamp, "w").close()
    return folder


def merge_manifests(libraries):
    ET.register_namespace("android", ANDROID)
    ET.register_namespace("tools", TOOLS)
    app = ET.parse("src/main/AndroidManifest.xml")
    root = app.getroot()
    application = root.find("application")
    permissions = {p.get("{%s}name" % ANDROID) for p in root.findall("uses-permission")}
    components = {c.get("{%s}name" % ANDROID): c for c in application}
    for lib in libraries:
        path = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read().replace("${applicationId}", APP_PACKAGE)
        lib_root = ET.fromstring(text)
        for perm in lib_root.findall("uses-permission"):
            name = perm.get("{%s}name" % ANDROID)
            if name not in permissions:
                permissions.add(name)
                root.insert(list(root).index(application), strip_tools(perm))
        lib_app = lib_root.find("application")
        for child in (lib_app if lib_app is not None else []):
            name = child.get("{%s}name" % ANDROID)
            if child.get("{%s}node" % TOOLS) == "remove":
                continue
            if name in components:  # the same component from several libraries: join their meta-data
                known = {m.get("{%s}name" % ANDROID) for m in components[name]}
                for meta in child:
                    if meta.get("{%s}name" % ANDROID) not in known:
                        components[name].append(strip_tools(meta))
            else:
                components[name] = strip_tools(child)
                application.append(components[name])
    out = os.path.join(TARGET, "AndroidManifest.xml")
    app.write(out, encoding="utf-8", xml_declaration=True)
    return out


def strip_tools(element):
    for node in element.iter():
        for key in [k for k in node.attrib if k.startswith("{%s}" % TOOLS)]:
            del node.attrib[key]
    return element


def committed_ids():
    """(type, name) -> id of every int field of the committed R.java."""
    ids, kind = {}, None
    for line in open(APP_R, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def existing_resources(res_dirs, r_txts):
    """(type, R field name) -> resource name, for what res/ folders and library R.txt files hold (a style
    AppTheme.NoActionBar is R's AppTheme_NoActionBar)."""
    found = {}
    for r_txt in r_txts:
        for line in open(r_txt, encoding="utf-8"):
            parts = line.split()
            if len(parts) >= 3 and parts[0] == "int":
                found[(parts[1], parts[2])] = parts[2]
    value_types = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
                   "string-array": "array", "integer-array": "array", "array": "array", "bool": "bool",
                   "integer": "integer", "plurals": "plurals", "drawable": "drawable", "font": "font"}
    for res in res_dirs:
        for folder in glob.glob(os.path.join(res, "*")):
            kind = os.path.basename(folder).split("-")[0]
            for path in glob.glob(os.path.join(folder, "*")):
                if kind == "values":
                    for el in ET.parse(path).getroot():
                        name = el.get("name") or ""
                        if el.tag == "item":
                            found[(el.get("type"), name)] = name
                        elif el.tag == "declare-styleable":
                            found.update((("attr", a.get("name")), a.get("name")) for a in el.findall("attr"))
                        elif el.tag in value_types:
                            found[(value_types[el.tag], name.replace(".", "_"))] = name
                    continue
                name = os.path.basename(path).split(".")[0]
                found[(kind, name)] = name
                if path.endswith(".xml"):
                    text = open(path, encoding="utf-8").read()
                    found.update((("id", i), i) for i in re.findall(r'"@\+id/(\w+)"', text))
    return found


def read_r_txt(path):
    """type -> name -> the rest of the R.txt line (java type and value)."""
    table = {}
    for line in open(path, encoding="utf-8"):
        java_type, kind, name, value = line.rstrip("\n").split(" ", 3)
        table.setdefault(kind, {})[name] = (java_type, value)
    return table


def write_r_class(package, entries, linked, out_dir):
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(entries):
        lines.append("    public static final class %s {" % kind)
        for name in sorted(entries[kind]):
            java_type, value = linked[kind][name]
            if java_type == "int[]":
                value = "{" + value.strip().strip("{}").strip() + "}"
            lines.append("        public static final %s %s = %s;" % (java_type, name, value))
        lines.append("    }")
    lines.append("}")
    folder = os.path.join(out_dir, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main():
    framework = sys.argv[1]
    classes = os.path.join(TARGET, "classes")
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        lib = explode(aar)
        libraries.append(lib)
        unpack_classes(aar, classes)
    for aar in sorted(glob.glob(os.path.join(TARGET, "test-aars", "*.aar"))):
        unpack_classes(aar, os.path.join(TARGET, "test-classes"))

    manifest = merge_manifests(libraries)

    flat = os.path.join(TARGET, "aapt")
    os.makedirs(flat, exist_ok=True)
    lib_zips, lib_r_txts = [], []
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            out = os.path.join(flat, os.path.basename(lib) + ".zip")
            if not newer(out, os.path.join(lib, ".stamp")):
                run("aapt2", "compile", "--dir", res, "-o", out)
            lib_zips.append(out)
        if os.path.exists(os.path.join(lib, "R.txt")):
            lib_r_txts.append(os.path.join(lib, "R.txt"))
    app_zip = os.path.join(flat, "app.zip")
    if os.path.exists(app_zip):
        os.remove(app_zip)
    run("aapt2", "compile", "--dir", "src/main/res", "-o", app_zip)

    ids = committed_ids()
    present = existing_resources(["src/main/res"], lib_r_txts)
    stable = os.path.join(TARGET, "stable-ids.txt")
    with open(stable, "w") as f:
        for (kind, name), value in sorted(ids.items()):
            if (kind, name) in present:
                f.write("%s:%s/%s = 0x%08x\n" % (APP_PACKAGE, kind, present[(kind, name)], value))

    r_txt = os.path.join(TARGET, "R.txt")
    command = ["aapt2", "link", "-o", os.path.join(TARGET, "resources.ap_"), "-I", framework,
               "--manifest", manifest, "--auto-add-overlay", "--no-version-vectors", "--stable-ids", stable,
               "--output-text-symbols", r_txt]
    if os.path.isdir("src/main/assets"):
        command += ["-A", "src/main/assets"]
    for z in lib_zips + [app_zip]:
        command += ["-R", z]
    run(*command)

    linked = read_r_txt(r_txt)
    wrong = ["%s.%s: R.java %d, linked %s" % (kind, name, value, linked[kind][name][1])
             for (kind, name), value in sorted(ids.items())
             if name in linked.get(kind, {}) and int(linked[kind][name][1], 16) != value]
    if wrong:
        sys.exit("R.java ids differ from the linked resources:\n" + "\n".join(wrong))

    r_out = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_out, ignore_errors=True)
    packages = {}
    for lib in libraries:
        path = os.path.join(lib, "R.txt")
        if not os.path.exists(path) or not os.path.getsize(path):
            continue
        package = ET.parse(os.path.join(lib, "AndroidManifest.xml")).getroot().get("package")
        entries = packages.setdefault(package, {})
        for kind, names in read_r_txt(path).items():
            entries.setdefault(kind, set()).update(n for n in names if n in linked.get(kind, {}))
    for package, entries in packages.items():
        if package != APP_PACKAGE:
            write_r_class(package, entries, linked, r_out)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(manifest))
        f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(TARGET, "resources.ap_")))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
