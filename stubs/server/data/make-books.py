#!/usr/bin/env python3
"""Writes the sample books that the server stand-in serves (run from this folder):
books/sample/book.sps (a packaged book: content.sps, product.sps and one <uuid>.sps per page,
nested in one little-endian container), books/sample/book.msls (its entries as byte ranges of
book.sps) and books/folder/ (a folder book: main.xml, main_content.xml, theme.xml and images).
The pictures are plain solid placeholders; the sound is a short silent WAV, the movie a
placeholder file."""
import os, struct, zlib

HOST = 'http://gl.magbook.example/books/sample/'


def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    rows = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def wav(samples=800):
    data = b'\x80' * samples
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', len(data)) + data)


def container(entries):
    """The layout MspsFileManager reads: a 39-byte header, one record per entry, then the bodies."""
    info = b''
    for name, body in entries:
        n = name.encode()
        info += struct.pack('<HH', 1, len(n)) + n + struct.pack('<IIIBIBI', len(body), 0, 0, 0, len(body), 0, 0)
    head = b'MSPS' + struct.pack('<7I', 39, 39, 0, len(entries), 39, len(info), 39 + len(info)) + bytes([1, 0, 0, 0, 0, 0, 0])
    return head + info + b''.join(body for _, body in entries)


RED, GREEN, BLUE, YELLOW, GREY, WHITE = (200, 40, 40), (40, 160, 60), (40, 80, 200), (230, 200, 40), (120, 120, 120), (250, 250, 250)


def act(sub, tags, kind='ACTION_PRESET', attrs=''):
    return '<action type="%s" sub_type="%s"%s>%s</action>' % (kind, sub, attrs, tags)


def box(tag, x, y, w, h, extra=''):
    return '<%s x="%d" y="%d" width="%d" height="%d" %s/>' % (tag, x, y, w, h, extra)


# Each page of the packaged book: its presets (every sub-type that ThemeLoader dispatches for a
# page) and the files of its own container.
PAGES = [
    ('p1', 'Images and links', [
        act('PRESET_IMAGE1', box('image', 10, 10, 140, 100, 'path="red.png"')),
        act('PRESET_IMAGE_ZOOM', box('zoom', 0, 0, 140, 100, 'zoomOffsetX="170" zoomOffsetY="10" zoomWidth="140" zoomHeight="100"'
                                         ' path="green.png" maxScale="2" defaultScale="1"')),
        act('PRESET_GYROSCOPE', box('image', 10, 130, 140, 100, 'path="blue.png" accelerometerMaxOffset="4"')),
        act('PRESET_BUTTON_LINK', box('buttonLink', 170, 130, 140, 40, 'color="#C82828" uri="msps:p3" timer="20"')),
        act('PRESET_LINK', box('button', 170, 190, 140, 40, 'color="#28A03C" uri="http://gl.magbook.example/" externBrowser="NO"')),
    ], {'red.png': png(14, 10, RED), 'green.png': png(14, 10, GREEN), 'blue.png': png(14, 10, BLUE)}),
    ('p2', 'Slides', [
        act('PRESET_SLIDE', '<slide x="0" y="0" width="320" height="90" dir="DIR_LR">%s</slide>'
            % ''.join('<object width="320" height="90" path="s%d.png"/>' % i for i in range(2))),
        act('PRESET_CAROUSEL', box('carousel', 0, 100, 320, 90, 'carouselType="CAROUSEL_CYLINDER" path="c%d.png" numOfImage="3"')),
        act('PRESET_DRAG_SLIDE', box('dragSlide', 0, 200, 150, 90, 'path="s%d.png" numOfImage="2"')),
        act('PRESET_CHOICE_SLIDE', box('image', 170, 200, 150, 40, 'path="c0.png"') + '<slide x="170" y="250" width="150" height="40"'
            ' dir="DIR_LR">%s</slide>' % ''.join('<object width="32" height="9" path="c%d.png"/>' % i for i in range(3))),
        act('PRESET_SLIDE_GROUP', act('PRESET_SLIDE', box('slide', 0, 300, 320, 90, 'dir="DIR_UD" path="s%d.png" numOfImage="2" autoSlideInterval="1"'))),
    ], {'s0.png': png(32, 9, RED), 's1.png': png(32, 9, BLUE),
        'c0.png': png(32, 9, GREEN), 'c1.png': png(32, 9, YELLOW), 'c2.png': png(32, 9, GREY)}),
    ('p3', 'Sound and motion', [
        act('PRESET_MOVIE', box('movie', 0, 0, 320, 180, 'path="movie.mp4" controlType="MOVIE_CONTROL_CUSTOM" controller="YES"')
            + box('button_movie_show', 0, 190, 60, 30, 'path_off="play.png"')),
        act('PRESET_BUTTON_MP3', box('audio', 10, 240, 60, 60, 'path_mp3="sound.wav" path_off="play.png" autoplay="YES"')),
        act('PRESET_BUTTON_MP3_GROUP', box('audio', 90, 240, 60, 60, 'path_mp3="sound.wav" path_off="play.png"')
            + box('audio', 170, 240, 60, 60, 'path_mp3="sound.wav" path_off="play.png"')),
        act('PRESET_GIF', box('gif', 10, 320, 60, 40, 'path="f%d.png" numOfImage="3" duration="0.3"')),
    ], {'movie.mp4': b'placeholder movie', 'sound.wav': wav(), 'play.png': png(12, 12, GREEN),
        'f0.png': png(6, 4, RED), 'f1.png': png(6, 4, GREEN), 'f2.png': png(6, 4, BLUE)}),
    ('p4', 'Hotspots and popups', [
        act('PRESET_HOTSPOT', box('button', 10, 10, 40, 40, 'color="#2850C8"') + box('image', 60, 10, 60, 40, 'path="yellow.png"')),
        act('PRESET_HOTSPOT_GROUP', act('PRESET_HOTSPOT', box('button', 10, 60, 40, 40, 'color="#2850C8"') + box('image', 60, 60, 60, 40, 'path="yellow.png"'))
            + act('PRESET_HOTSPOT', box('button', 130, 60, 40, 40, 'color="#2850C8"') + box('image', 180, 60, 60, 40, 'path="yellow.png"'))),
    ] + [act(sub, box('button_show', 10 + 50 * i, 120, 40, 30, 'color="#2850C8"') + box('image', 20, 200, 280, 150, 'path="yellow.png"')
             + box('button_hide', 270, 200, 30, 30, 'color="#C82828"'))
         for i, sub in enumerate(['PRESET_POPUP', 'PRESET_POPUP1', 'PRESET_POPUP2', 'PRESET_POPUP3', 'PRESET_POPUP4', 'PRESET_POPUP5'])]
     + [act('PRESET_LINK', box('button', 10, 380, 140, 40, 'color="#28A03C" uri="tel:0101234"'))],
     {'yellow.png': png(12, 8, YELLOW)}),
    ('p5', 'Touch and sensors', [
        act('PRESET_WEB', box('web', 0, 0, 160, 120, 'url="http://gl.magbook.example/" local="NO"')),
        act('PRESET_MAP', box('map', 160, 0, 160, 120, 'title="Harbour" latitude="37.5" longitude="127.0"')),
        act('PRESET_OBJECT_VR', box('objectVR', 0, 130, 100, 80, 'path="g%d.png" numOfImage="3" speed="10"')),
        act('PRESET_ACCELEROMETER', box('accelerometer', 0, 0, 0, 0)
            + act('PRESET_IMAGE', box('image', 120, 130, 60, 40, 'path="g0.png" accelerometerMaxOffset="10"'))),
        act('PRESET_IMAGE_MASK', box('mask', 200, 130, 100, 80, 'path="g1.png" dotDia="5"')),
        act('PRESET_TEXT_INPUT', box('text_input', 10, 230, 300, 40, 'fontSize="12" text="Notes"')),
        act('PRESET_IMAGE1', box('image', 10, 290, 100, 60, 'path="g2.png"') + '<animation x1="0" x2="100" delay="1" duration="1"/>'),
    ], {'g0.png': png(10, 8, RED), 'g1.png': png(10, 8, GREEN), 'g2.png': png(10, 8, BLUE)}),
]
# p4 and p5 make one vertical group (numOfVerticalSwipe counts its pages), so the book turns up
# and down as well as sideways.
SWIPES = {'p4': 2}


def packaged(out):
    contents = ''.join('<content id="%s" uuid="%s" title="%s" desc="" numOfVerticalSwipe="%d" keywords="%s">'
                       '<portrait thumbPath="t_%s.png"/></content>' % (u, u, t, SWIPES.get(u, 0), t.lower().replace(' ', ','), u)
                       for u, t, _, _ in PAGES)
    content = ('<data contentVersion="0.0"><metadata><frame><portrait width="320" height="480" thumbWidth="32" thumbHeight="48"'
               ' appBgColor="#202020"/></frame><title value="Sample book"/><year value="2026"/><month value="1"/>'
               '<desc value=""/></metadata><contents>%s</contents></data>' % contents)
    thumbs = [('t_%s.png' % u, png(8, 12, c)) for (u, _, _, _), c in zip(PAGES, [RED, GREEN, BLUE, YELLOW, GREY])]
    product = ('<data><version>1.0</version><category id="c1" name="Samples" url="" path="" desc="">'
               '<product id="sample" name="Sample book" url="%s" path="" desc="" price="0"/></category></data>' % HOST)
    entries = [('content.sps', container([('content.xml', content.encode())] + thumbs)),
               ('product.sps', container([('product.xml', product.encode())]))]
    for u, _, actions, files in PAGES:
        sps = ('<sps contentVersion="1.0" uuid="%s"><portrait><background color="#FAFAFAFF"/>%s</portrait></sps>'
               % (u, ''.join(actions)))
        entries.append((u + '.sps', container([('sps.xml', sps.encode())] + sorted(files.items()))))
    book = container(entries)
    open(os.path.join(out, 'book.sps'), 'wb').write(book)
    # Entry offsets in the root: the bodies follow the header and records, in record order.
    at = 39 + sum(26 + len(n.encode()) for n, _ in entries)
    lines, url = ['#msls:1'], HOST + 'book.sps'
    for name, body in entries:
        if name == 'content.sps':
            lines.append('#content:%s,%d,%d,1' % (url, at, at + len(body)))
        elif name == 'product.sps':
            lines.append('#product:%s,%d,%d,1' % (url, at, at + len(body)))
        else:
            if len(lines) == 3:
                lines.append('#sequence_begin')
            lines.append('#sequence:%s,%s,%d,%d,1' % (name, url, at, at + len(body)))
        at += len(body)
    lines.append('#sequence_end')
    open(os.path.join(out, 'book.msls'), 'w').write('\n'.join(lines) + '\n')


def folder(out):
    groups = [
        '<action_group idx="0">' + act('PRESET_IMAGE1', box('image', 20, 20, 280, 200, 'path="/red.png"'))
        + ''.join(act('PRESET_CAROUSEL', box('carousel', 20, y, 280, 100, 'carouselType="%s" path="/thumb%%d.png" numOfImage="3"' % kind))
                  for y, kind in ((230, 'CAROUSEL_CUSTOM'), (340, 'CAROUSEL_ROTARY'))) + '</action_group>',
        '<action_group idx="1" numOfSwipe="2">' + act('PRESET_BUTTON_LINK', box('buttonLink', 20, 20, 140, 40, 'color="#C82828" page="0"')) + '</action_group>',
        '<action_group idx="2">' + act('PRESET_IMAGE1', box('image', 20, 20, 280, 200, 'path="/blue.png"'))
        + act('PRESET_MOVIE', box('movie', 20, 240, 280, 160, 'path="/clip.mp4" controlType="MOVIE_CONTROL_FULLSCREEN"')
              + box('button_movie_show', 20, 240, 60, 30, 'path_off="/grey.png"')) + '</action_group>',
    ]
    main = ('<data><version>4.05</version><info type="TYPE_IMAGE" path="page%d.png" numOfPage="3" beginIndex="0" useZoom="YES"'
            ' curl_type="CURL_SLIDE" rotateOrientation="NO" orientation="ORIENTATION_PORTRAIT" backcolor="#202020"'
            ' width="320" height="480"/>\n' + '\n'.join(groups) + '\n</data>\n')
    content = ('<data><version>4.05</version><content_info path="thumb%d.png" title="Folder book" year="2026" month="1"/>\n'
               '<chapter_list mode="IMAGE" type="CHAPTER"/>\n<chapter page="0" path="/thumb0.png" desc="Start" show_thumb="CHAPTER" block="NO"/>\n'
               + ''.join('<page page="%d" path="/thumb%d.png" title="Page %d" desc="" short_title="P%d"/>\n' % (i, i, i + 1, i + 1) for i in range(3))
               + '</data>\n')
    THUMB = '<object function="thumbnail" width="32" height="48" fontsize="10"/>'
    tool = lambda sub, tag, x, extra: act(sub, box(tag, x, 420, 40, 40, extra), 'ACTION_THEME')
    theme = ('<data><version>1.0</version>\n' + act('PRESET_TOOLS', ''.join([
        tool('PRESET_FUNCTION_BUTTON', 'function_button', 0, 'function="BACK" path_off="/grey.png" path_on="/blue.png"'),
        tool('PRESET_FUNCTION_BUTTON', 'function_button', 40, 'function="BOOKMARK" path_off="/grey.png" path_on="/blue.png"'),
        act('PRESET_THUMB_LIST', '<thumb_list x="0" y="360" width="320" height="60" dir="DIR_LR">%s</thumb_list>' % THUMB
            + box('button', 280, 420, 40, 40, 'path_off="/grey.png" path_on="/blue.png"'), 'ACTION_THEME'),
        act('PRESET_SHARE_VIA', '<share_list x="80" y="200" width="160" height="160"><object function="share_item" width="160" height="40"/></share_list>'
            + box('button', 80, 420, 40, 40, 'path_off="/grey.png" path_on="/blue.png"'), 'ACTION_THEME'),
        act('PRESET_TITLE', box('text_input', 120, 420, 120, 40, 'format="MAG YYY.MMM" fontSize="12"'), 'ACTION_THEME'),
        act('PRESET_THUMB_GRID', box('button', 240, 420, 40, 40, 'path_off="/grey.png" path_on="/blue.png"'), 'ACTION_THEME'),
        act('PRESET_SEARCH', box('search_list', 0, 60, 320, 120, 'color="#FFFFFF"')
            + box('text_input', 0, 20, 320, 40, 'color="#FFFFFF" fontSize="12"'), 'ACTION_THEME'),
    ]), 'ACTION_THEME', ' width="-1" height="-1" show_type="always_show"') + '\n</data>\n')
    files = {'main.xml': main.encode(), 'main_content.xml': content.encode(), 'theme.xml': theme.encode(),
             'clip.mp4': b'placeholder movie', 'red.png': png(14, 10, RED), 'blue.png': png(14, 10, BLUE), 'grey.png': png(8, 8, GREY)}
    for i, c in enumerate([WHITE, YELLOW, GREEN]):
        files['page%d.png' % i] = png(16, 24, c)
        files['thumb%d.png' % i] = png(8, 12, c)
    for name, body in files.items():
        open(os.path.join(out, name), 'wb').write(body)


if __name__ == '__main__':
    here = os.path.dirname(os.path.abspath(__file__))
    for sub in ('books/sample', 'books/folder'):
        os.makedirs(os.path.join(here, sub), exist_ok=True)
    packaged(os.path.join(here, 'books/sample'))
    folder(os.path.join(here, 'books/folder'))
