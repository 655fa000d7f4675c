// Runs in `mvn validate` (before any dependency resolution), see pom.xml.
// 1. Beside each AAR in the local repository, a jar of its classes.jar, so that Maven's class paths hold it.
// 2. The AARs' res/ and manifests unpacked into target/aar, for aapt.
// 3. target/src: the source tree without the files of build/excluded-sources.txt (symbolic links).
// 4. aapt 1 links src/main/res with the AARs' res and packs src/main/assets: target/generated-sources/r and
//    target/resources.ap_ (Robolectric reads resources and assets from it).
import java.nio.file.*
import java.util.zip.*


// Resource folders for platform versions past what aapt 1 and its framework-res know.
def newerThanAapt(String name) {
    def m = name =~ /^res\/[^\/]*-v(\d+)\//
    m.find() && (m.group(1) as int) > 30
}

// What aapt 1 can't read in current AARs' values: <id> items, <macro>, android:lStar, attrs repeated in a styleable.
def adaptValues(String xml) {
    xml = xml.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    xml = xml.replaceAll(/<id name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
    xml = xml.replaceAll(/(?s)<macro[^>]*\/>|<macro[^>]*>.*?<\/macro>/, '')
    xml = xml.replaceAll(/\s*android:lStar="[^"]*"/, '')
    xml = xml.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
    xml = xml.replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
    xml.replaceAll(/(?s)<declare-styleable[^>]*>.*?<\/declare-styleable>/) { String block ->
        def seen = [] as Set
        block.replaceAll(/(?s)<attr name="([^"]+)"[^>]*?(\/>|>.*?<\/attr>)/) { all ->
            seen.add(all[1]) ? all[0] : ''
        }
    }
}

def base = project.basedir.toPath()
def target = base.resolve("target")
def repo = Paths.get(System.getProperty('maven.repo.local') ?: System.getProperty('user.home') + '/.m2/repository')

def plugin = project.build.plugins.find { it.artifactId == 'maven-dependency-plugin' }
def items = plugin.executions.find { it.id == 'aar' }.configuration.getChild('artifactItems').children
// Libraries whose resources aapt 1 can't link and whose views the app doesn't show (Material Components' own widgets).
def skipRes = ['com.google.android.material:material', 'androidx.constraintlayout:constraintlayout'] as Set
def resDirs = []
def packages = []
Files.createDirectories(target.resolve("aar"))
items.each { item ->
    def g = item.getChild('groupId').value, a = item.getChild('artifactId').value, v = item.getChild('version').value
    def dir = repo.resolve(g.replace('.', '/')).resolve(a).resolve(v)
    def aar = dir.resolve("${a}-${v}.aar"), jar = dir.resolve("${a}-${v}.jar")
    def out = target.resolve("aar").resolve("${g}_${a}")
    def fresh = !Files.exists(out)
    new ZipFile(aar.toFile()).withCloseable { zip ->
        if (!Files.exists(jar)) {
            def entry = zip.getEntry("classes.jar")
            def tmp = dir.resolve("${a}-${v}.jar.tmp")
            if (entry != null) {
                Files.copy(zip.getInputStream(entry), tmp, StandardCopyOption.REPLACE_EXISTING)
            } else {
                new ZipOutputStream(Files.newOutputStream(tmp)).withCloseable { it.putNextEntry(new ZipEntry("META-INF/")); it.closeEntry() }
            }
            Files.move(tmp, jar, StandardCopyOption.REPLACE_EXISTING)
        }
        if (fresh) {
            zip.entries().each { e ->
                if (!e.directory && (e.name.startsWith("res/") || e.name == "AndroidManifest.xml") && !newerThanAapt(e.name)) {
                    def f = out.resolve(e.name)
                    Files.createDirectories(f.parent)
                    if (e.name ==~ /res\/values[^\/]*\/.*\.xml/) {
                        f.toFile().text = adaptValues(zip.getInputStream(e).getText("UTF-8"))
                    } else {
                        Files.copy(zip.getInputStream(e), f, StandardCopyOption.REPLACE_EXISTING)
                    }
                }
            }
            Files.createDirectories(out)
        }
    }
    def res = out.resolve("res")
    if (!skipRes.contains("${g}:${a}".toString()) && Files.isDirectory(res) && res.toFile().listFiles().length > 0) {
        resDirs << res
        def m = (out.resolve("AndroidManifest.xml").toFile().text =~ /package="([^"]+)"/)
        if (m.find()) packages << m.group(1)
    }
}

// The source tree without the excluded files.
def src = base.resolve("src/main/java")
def excluded = base.resolve("build/excluded-sources.txt").toFile().readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
// Packages whose R class the first commit ships (ids pinned by res/values/public.xml): aapt makes no other.
def own = []
def tree = target.resolve("src")
if (Files.exists(tree)) tree.toFile().deleteDir()
Files.walk(src).filter { Files.isRegularFile(it) }.each { f ->
    def rel = src.relativize(f).toString()
    if (f.fileName.toString() == "R.java") own << src.relativize(f.parent).toString().replace('/', '.')
    if (!excluded.contains(rel)) {
        def link = tree.resolve(rel)
        Files.createDirectories(link.parent)
        Files.createSymbolicLink(link, f)
    }
}

// aapt 1: R classes for the app, its libraries' packages without an R in the sources, and the resource table.
def gen = target.resolve("generated-sources/r")
if (Files.exists(gen)) gen.toFile().deleteDir()
Files.createDirectories(gen)
def manifest = base.resolve("src/main/AndroidManifest.xml")
def appPackage = (manifest.toFile().text =~ /package="([^"]+)"/)[0][1]
def extra = (packages + (project.properties['aapt.extraPackages'] ?: '').split(',').findAll { it }).unique() - own - [appPackage]
def cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest.toString(), "-I", project.properties['aapt.framework'],
           "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
           "-S", base.resolve("src/main/res").toString()]
resDirs.each { cmd += ["-S", it.toString()] }
def assets = base.resolve("src/main/assets")
if (Files.isDirectory(assets)) cmd += ["-A", assets.toString()]
if (extra) cmd += ["--extra-packages", extra.join(":")]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def text = proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + text)
